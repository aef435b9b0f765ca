/*
 * Adapts an older callback that takes the URL and content into the one-argument form that
 * ContentRequest stores.
 */
package accountx;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LegacyContentCallback extends Lambda implements Function1 {
    final Function2 oldBlock;

    LegacyContentCallback(Function2 oldBlock) {
        super(1);
        this.oldBlock = oldBlock;
    }

    @Override
    public Object invoke(Object result) {
        onResult((ContentRequest.ContentResult) result);
        return Unit.INSTANCE;
    }

    public final void onResult(ContentRequest.ContentResult result) {
        Intrinsics.checkParameterIsNotNull(result, "result");
        this.oldBlock.invoke(result.getUrl(), result.getContent());
    }
}
