package com.qihoo.browser.account.cancellation;

/**
 * 默认注销状态
 * <p>
 * CancellationState的默认实现。
 */
public class DefaultCancellationState implements CancellationState {
}
