/*
 * Chainable helpers that add to a MultipartRequest.Builder's live part list and form-parameter
 * map, then return the same builder.
 */
package accountx;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.RequestBody;

import java.util.Map;

public final class MultipartBuilderKt {

    //post parts
    public static final MultipartRequest.Builder addPart(MultipartRequest.Builder receiver, RequestBody part) {
        Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
        // A null part is skipped rather than added.
        if (part != null) {
            receiver.getParts().add(part);
        }

        return receiver;
    }

    //post params
    public static final MultipartRequest.Builder addPostParams(MultipartRequest.Builder receiver,
                                                               Map<String, String> postParams) {
        Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
        Intrinsics.checkParameterIsNotNull(postParams, "postParams");
        // Keys already present are overwritten by the new values.
        receiver.getPostParams().putAll(postParams);
        return receiver;
    }
}
