package accountx;

/**
 * Adapts a result to a two-argument callback. Only the url and message are passed, and headers and
 * source are dropped.
 */
final class LegacyStringCallback extends ve implements uu {
    final uv oldBlock;

    LegacyStringCallback(uv oldBlock) {
        this.oldBlock = oldBlock;
        super(1);
    }

    @Override
    public Object a(Object result) {
        onResult((StringRequest.StringResult) result);
        return tv.a;
    }

    public final void onResult(StringRequest.StringResult result) {
        vd.b(result, "result");
        this.oldBlock.a(result.getUrl(), result.getMessage());
    }
}
