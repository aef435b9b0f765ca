/*
 * Where a Messenger finds and publishes its channel binder; ReMessenger backs both calls with
 * plug-in binder lookups by name.
 */
package com.qihoo.messenger;

import android.os.IBinder;

/**
 * Where the serving side publishes its Channel binder and the calling side finds it. get() is
 * asked on every call; set() returns false when the binder could not be published yet, and the
 * next serve tries again.
 */
public interface ChannelRegistry {
  IBinder get();

  boolean set(IBinder binder);
}
