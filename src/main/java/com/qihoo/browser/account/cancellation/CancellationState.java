package com.qihoo.browser.account.cancellation;

/**
 * 注销状态
 */
public interface CancellationState {
}
