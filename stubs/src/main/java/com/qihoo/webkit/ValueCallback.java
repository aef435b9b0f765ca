package com.qihoo.webkit;

/** Stand-in for the host kernel's value callback. */
public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
