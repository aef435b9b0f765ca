/*
 * Turns a reflected Method into a MessengerMethod that keeps the Method itself together with its
 * owner, name, types and a signature.
 */
package com.qihoo.messenger;

import java.lang.reflect.Method;

/**
 * Describes a reflected method as a MessengerMethod, signature included.
 */
public class MessengerMethodFactory {

  /**
   * The owner is getDeclaringClass(), so a method inherited from a superinterface reports that
   * superinterface rather than the interface it was looked up on.
   */
  public MessengerMethod build(Method method) {
    return MessengerMethod.builder()
            .setOwner(method.getDeclaringClass())
            .setName(method.getName())
            .setMethod(method)
            .setReturnType(method.getReturnType())
            .setParameterTypes(method.getParameterTypes())
            .setSignature(MessengerMethod.buildSignature(method))
            .build();
  }
}
