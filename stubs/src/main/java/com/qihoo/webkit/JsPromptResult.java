package com.qihoo.webkit;

/** Stand-in for the host kernel's JS prompt result. */
public class JsPromptResult extends JsResult {
    public JsPromptResult(ResultReceiver receiver) {
        super(receiver);
    }
}
