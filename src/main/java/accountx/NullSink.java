package accountx;

/**
 * Write target that discards every byte it is given; flush and close have nothing to do.
 */
public final class NullSink implements abd {

    @Override
    public abf a() {
        abf none = abf.c;
        vd.a(none, "Timeout.NONE");
        return none;
    }

    @Override
    public void a_(aao source, long byteCount) {
        vd.b(source, "source");
    }

    @Override
   public void flush() {

   }

    @Override
   public void close() {

   }
}
