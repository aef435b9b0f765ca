package accountx;

/**
 * Adapts a result to a two-argument callback. Only the url and content are passed, and headers and
 * source are dropped.
 */
final class LegacyContentCallback extends ve implements uu {
    final uv oldBlock;

    LegacyContentCallback(uv oldBlock) {
        this.oldBlock = oldBlock;
        super(1);
    }

    @Override
    public Object a(Object result) {
        onResult((ContentRequest.ContentResult) result);
        return tv.a;
    }

    public final void onResult(ContentRequest.ContentResult result) {
        vd.b(result, "result");
        this.oldBlock.a(result.getUrl(), result.getContent());
    }
}
