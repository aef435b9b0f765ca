/*
 * Two holders that differ only by type, so the type alone tells ResultAdapter whether to send a
 * GET or a POST. Each keeps its payload as given, without checks.
 */
package accountx;

/**
 * Carriers of a request for the HTTP engine: ResultAdapter enqueues a ProfileResult's payload as
 * a GET and a ChainResult's payload as a POST.
 */
public final class Results {
    private Results() {
    }

    public static final class ProfileResult {
        private final Object payload;

        public ProfileResult(Object payload) {
            this.payload = payload;
        }

        public Object getPayload() {
            return payload;
        }
    }

    public static final class ChainResult {
        private final Object payload;

        public ChainResult(Object payload) {
            this.payload = payload;
        }

        public Object getPayload() {
            return payload;
        }
    }
}
