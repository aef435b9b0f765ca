package com.qihoo.messenger;

import accountx.Request4;
import accountx.Response2;

import java.lang.reflect.Method;

/**
 * dispatch answers a Request4 against a target; invokeMethod works from a Channel, a channel name,
 * a method and arguments.
 */
public interface MessengerHandler {
  Response2 dispatch(Object target, Request4 request);
  Object invokeMethod(Channel channel,
                      String channelName,
                      Method method,
                      Object[] args);
}
