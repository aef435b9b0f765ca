/*
 * Only way to get a Messenger from outside its package. It wires the default codec and method
 * factory to the given registry.
 */
package com.qihoo.messenger;

import com.qihoo.messenger.internal.DefaultMessengerCodec;

/**
 * Builds a Messenger over a ChannelRegistry from outside this package (the constructor is
 * package-private), with the default codec and method factory.
 */
public final class MessengerFactory {

  private MessengerFactory() {
  }

  public static Messenger create(ChannelRegistry channelRegistry) {
    // Each call builds a new codec and method factory, so separately created Messengers share no
    // state through them.
    return new Messenger(new DefaultMessengerCodec(), channelRegistry, new MessengerMethodFactory());
  }
}
