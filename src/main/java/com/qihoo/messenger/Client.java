/*
 * Calling side of Messenger; the name given to of() must match the one the serving side passed to
 * serve().
 */
package com.qihoo.messenger;

/**
 * Calling side: of() returns a proxy whose calls go to the object served under the name.
 */
public interface Client {
  <T> T of(Class<T> interfaze);

  <T> T of(String channelName, Class<T> interfaze);

  void release();
}
