/*
 * Serving side of Messenger; clients reach a served object by passing the same channel name to
 * of().
 */
package com.qihoo.messenger;

/**
 * Serving side: serve() registers an object under a name that clients pass to of().
 */
public interface Server {
  Server serve(Object target);

  Server serve(String channelName, Object target);

  void release();
}
