package accountx;

public final class RequestCompanion<R> extends ChainHandler<Object, R> {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * The vb argument only selects this constructor, and its value is never read.
         */
        public Companion(vb marker) {
            this();
        }
    }
}
