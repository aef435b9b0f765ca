/*
 * Keeps one shared holder whose setState stores a CancellationState; the state starts as null.
 */
package com.qihoo.browser.account.cancellation;

/**
 * 持有注销状态对象
 */
public class CancellationHolder implements CancellationState {

    public static CancellationHolder instance = new CancellationHolder();

    public static CancellationHolder getInstance() {
        return instance;
    }

    private CancellationHolder() {}

    private CancellationState state = null;

    public void setState(CancellationState state) {
        this.state = state;
    }
}
