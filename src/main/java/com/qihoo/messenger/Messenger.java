/*
 * Combines a client and a server over one MessengerProxy, built from a codec and a method factory,
 * with both sharing a ChannelRegistry. The of methods check the interface and then ask the client
 * for an implementation. The serve methods register a target with the server under channel names.
 * release reaches only the server.
 */
package com.qihoo.messenger;

import accountx.MessengerClient;
import accountx.MessengerProxy;
import accountx.MessengerServer;

import com.qihoo.messenger.annotation.Keep;

@Keep
public class Messenger implements Client, Server {

  public static final String TAG = "Messenger";
  /**
   * When true, interface validation failures are rethrown; when false they are swallowed and of
   * carries on.
   */
  public static boolean S_DEBUG;

  private final Client client;
  private final Server server;

  Messenger(MessengerCodec codec,
            ChannelRegistry channelRegistry,
            MessengerMethodFactory methodFactory) {

    MessengerProxy messengerProxy = new MessengerProxy(codec, methodFactory);

    this.client = new MessengerClient(messengerProxy, channelRegistry);
    this.server = new MessengerServer(messengerProxy, channelRegistry);
  }

  @Override
  public <T> T of(Class<T> interfaze) {
    checkInterfaceIntegrity(interfaze, true);
    return client.of(interfaze);
  }

  @Override
  public <T> T of(String channelName, Class<T> interfaze) {
    checkInterfaceIntegrity(interfaze, true);
    return client.of(channelName, interfaze);
  }

  @Override
  public void release() {
    server.release();
  }

  @Override
  public Server serve(Object target) {
    // Registers the target under the name of its class, of each superclass below Object and of
    // each interface reached from them.
    serveInherited(target.getClass(), target);
    return this;
  }

  @Override
  public Server serve(String channelName, Object interfaceImplAsTarget) {
    server.serve(channelName, interfaceImplAsTarget);
    return this;
  }

  private void serveInherited(Class<?> type, Object interfaceImplAsTarget) {
    if (type == null || type == Object.class) {
      return;
    }

    serve(type.getName(), interfaceImplAsTarget);
    serveInherited(type.getSuperclass(), interfaceImplAsTarget);

    Class<?>[] interfaces = type.getInterfaces();
    for (Class<?> interfaze : interfaces) {
      serveInherited(interfaze, interfaceImplAsTarget);
    }
  }

  /**
   * alsoClientSide is passed unchanged to validateInterface.
   */
  private void checkInterfaceIntegrity(Class<?> interfaze, boolean alsoClientSide) {
    try {
      MessengerProxy.validateInterface(interfaze, alsoClientSide);
    } catch (MessengerException e) {
      if (S_DEBUG) {
        throw e;
      }
    }
  }
}
