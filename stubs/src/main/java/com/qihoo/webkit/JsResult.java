package com.qihoo.webkit;

/** Stand-in for the host kernel's JS dialog result, made around the receiver of the answer. */
public class JsResult {
    /** Where the answer goes. */
    public interface ResultReceiver {
    }

    private final ResultReceiver receiver;

    public JsResult(ResultReceiver receiver) {
        this.receiver = receiver;
    }
}
