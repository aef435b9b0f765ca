package com.qihoo.webkit;

/** Stand-in for the host kernel's JS prompt result. */
public class JsPromptResult extends JsResult {
    private String stringResult;

    public JsPromptResult(ResultReceiver receiver) {
        super(receiver);
    }

    public void confirm(String result) {
        stringResult = result;
        confirm();
    }

    public String getStringResult() {
        return stringResult;
    }
}
