/*
 * Runs Messenger over the plug-in framework's named binders. Each Client or Server comes from
 * create(), whose registry closes over one plug-in name and the fixed binder name. set() registers
 * the channel binder under that pair, and get() fetches it from the same pair.
 */
package com.qihoo.messenger.replugin;

import android.os.IBinder;

import accountx.RemoteTheme;

import com.qihoo.messenger.ChannelRegistry;
import com.qihoo.messenger.Client;
import com.qihoo.messenger.Messenger;
import com.qihoo.messenger.MessengerFactory;
import com.qihoo.messenger.Server;
import com.qihoo360.replugin.RePlugin;

/**
 * Messenger over the plug-in framework's binders: a side serves its objects on one Channel binder,
 * registered as the plug-in binder BINDER_NAME under its plug-in name, and the other side fetches
 * that binder by the same plug-in name on every call.
 */
public class ReMessenger {

  /**
   * The key that registration and lookup share; a side that uses any other name would never find
   * the other's channel.
   */
  public static final String BINDER_NAME = "com.qihoo.messenger.Channel";

  public ReMessenger() {
  }

  /** Calls the objects that the side named pluginName serves. */
  public Client asClient(String pluginName) {
    // Client and Server are both backed by the Messenger returned from create().
    return create(pluginName);
  }

  /** Serves objects to other sides under pluginName. */
  public Server asServer(String pluginName) {
    return create(pluginName);
  }

  /** The name the host answers fetchBinder under, as for its other binders (RemoteTheme). */
  public static String getHostPluginName() {
    return RemoteTheme.getBrowserAuthority();
  }

  /**
   * Every call builds a separate Messenger and registry. get() runs fetchBinder again each time,
   * so a binder registered after the client was made is still found.
   */
  private static Messenger create(final String pluginName) {
    return MessengerFactory.create(new ChannelRegistry() {
      @Override
      public IBinder get() {
        return RePlugin.fetchBinder(pluginName, BINDER_NAME);
      }

      @Override
      public boolean set(IBinder binder) {
        // The framework's boolean result is passed straight back to Messenger.
        return RePlugin.registerPluginBinder(pluginName, BINDER_NAME, binder);
      }
    });
  }
}
