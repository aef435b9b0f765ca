package accountx;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RequestCompanion<R> extends ChainHandler<Object, R> {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * The DefaultConstructorMarker argument only selects this constructor, and its value is never read.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
