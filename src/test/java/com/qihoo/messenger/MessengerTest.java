/*
 * Exercises Messenger through a registry that forwards every call by `transact`, as a binder from
 * another process would. The plugin side serves an object, and the host side gets a proxy for a
 * `@Keep` interface, with arguments, return values and a callback interface all crossing the
 * channel. Both Messenger instances share one `Registry`, so every client reaches whatever binder
 * the server published last. Other tests cover the error codes for an unknown method or module, a
 * client and server built directly over one `MessengerProxy`, the debug check on `@Keep`, and the
 * fetcher the host serves being reached through `PluginFetcherHolder`.
 */
package com.qihoo.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.Point;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import accountx.MessengerClient;
import accountx.MessengerProxy;
import accountx.MessengerServer;
import accountx.PluginFetcherHolder;
import accountx.Request4;
import accountx.Response2;

import com.qihoo.browser.v5plugin.api.IV5PluginFetcher;
import com.qihoo.messenger.annotation.Keep;
import com.qihoo.messenger.internal.DefaultMessengerCodec;
import com.qihoo.messenger.replugin.ReMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessengerTest {

  @Keep
  public interface Greeter {
    String greet(String name, Point at);

    long sum(int[] values, long base);

    void watch(Listener listener);
  }

  @Keep
  public interface Listener {
    void onEvent(String what);
  }

  @Keep
  public interface Other {
    int missing();
  }

  public interface NotKept {
  }

  /**
   * `watch` calls the listener before returning, so a callback arriving through the channel is
   * already recorded when `watch` returns.
   */
  static class GreeterImpl implements Greeter {
    public String greet(String name, Point at) {
      return name + "@" + at.x + "," + at.y;
    }

    public long sum(int[] values, long base) {
      for (int v : values) {
        base += v;
      }
      return base;
    }

    public void watch(Listener listener) {
      listener.onEvent("ready");
    }
  }

  /** Publishes the server's binder; the client reaches it only through transact, as from another process. */
  static class Registry implements ChannelRegistry {
    /**
     * The binder from the latest `set`; null until something is served.
     */
    IBinder published;

    public IBinder get() {
      // Each call returns a new `Binder` that forwards the code, data, reply and flags to the
      // published one, so clients never hold the server's object itself.
      return new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
          return published.transact(code, data, reply, flags);
        }
      };
    }

    /**
     * Always accepts, replacing any earlier binder.
     */
    public boolean set(IBinder binder) {
      published = binder;
      return true;
    }
  }

  private final Registry registry = new Registry();
  private final Messenger host = MessengerFactory.create(registry);
  private final Messenger plugin = MessengerFactory.create(registry);

  @Test
  public void callsTheServedObjectWithArgumentsAndCallbacks() {
    plugin.serve(new GreeterImpl());
    Greeter greeter = host.of(Greeter.class);

    assertEquals("a@1,2", greeter.greet("a", new Point(1, 2)));
    // 3 + 4 added to the base 3 gives 10.
    assertEquals(10L, greeter.sum(new int[]{3, 4}, 3L));
    final List<String> events = new ArrayList<>();
    greeter.watch(new Listener() {
      public void onEvent(String what) {
        events.add(what);
      }
    });
    assertEquals("[ready]", events.toString());
  }

  @Test
  public void unknownMethodOrModuleAnswersWithAnErrorAndTheCallerGetsTheDefault() throws RemoteException {
    plugin.serve(new GreeterImpl());
    // The module named Greeter has no `missing` method, so the proxy for `Other` gets an error
    // answer and returns the int default 0.
    assertEquals(0, host.of(Greeter.class.getName(), Other.class).missing());

    Channel channel = Channel.ChannelStub.asInterface(registry.get());
    // A raw call using the signature form return-type/name/[parameter types]. Code 2 with null
    // data means the module exists but the method does not, and code 1 means no module has that
    // name.
    Response2 response = channel.call(Request4.builder().setModule(Greeter.class.getName())
            .setMethod("missing").setSignature("int/missing/[]").build());
    assertEquals(2, response.getCode());
    assertNull(response.getData());
    assertEquals(1, channel.call(Request4.builder().setModule("nobody")
            .setMethod("missing").setSignature("int/missing/[]").build()).getCode());
  }

  @Test
  public void theServerAloneAnswersForTheServedObjectsInterface() {
    // The same proxy serves both ends, and the server is published through the shared registry.
    MessengerProxy proxy = new MessengerProxy(new DefaultMessengerCodec(), new MessengerMethodFactory());
    new MessengerServer(proxy, registry).serve(new GreeterImpl());
    assertEquals("a@1,2", new MessengerClient(proxy, registry).of(Greeter.class).greet("a", new Point(1, 2)));
  }

  @Test
  public void interfaceWithoutKeepIsRefusedInDebug() {
    // The flag is static, so the finally block resets it for the other tests.
    Messenger.S_DEBUG = true;
    try {
      host.of(NotKept.class);
      fail();
    } catch (MessengerException expected) {
    } finally {
      Messenger.S_DEBUG = false;
    }
  }

  @Test
  public void pluginFetcherHolderReachesTheFetcherTheHostServes() {
    // Served under the host plugin's name. The overridden `hashCode` of 42 identifies this object,
    // and the fetcher the holder returns reports it.
    new ReMessenger().asServer(ReMessenger.getHostPluginName()).serve(new IV5PluginFetcher() {
      @Override
      public int hashCode() {
        return 42;
      }
    });
    assertEquals(42, PluginFetcherHolder.getV5PluginFetcher().hashCode());
  }
}
