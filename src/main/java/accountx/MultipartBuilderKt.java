package accountx;

import java.util.Map;

public final class MultipartBuilderKt {

    //post parts
    public static final MultipartRequest.Builder addPart(MultipartRequest.Builder receiver, yc part) {
        vd.b(receiver, "receiver$0");
        if (part != null) {
            receiver.getParts().add(part);
        }

        return receiver;
    }

    //post params
    public static final MultipartRequest.Builder addPostParams(MultipartRequest.Builder receiver,
                                                               Map<String, String> postParams) {
        vd.b(receiver, "receiver$0");
        vd.b(postParams, "postParams");
        // Keys already present are overwritten by the new values.
        receiver.getPostParams().putAll(postParams);
        return receiver;
    }
}
