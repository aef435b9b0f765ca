/*
 * Unchecked, so remote failures can surface through proxied interfaces that declare no checked
 * exceptions.
 */
package com.qihoo.messenger;

/**
 * Unchecked: thrown and rethrown on both sides of a call without throws clauses.
 */
public class MessengerException extends RuntimeException {

  public MessengerException(String message) {
    super(message);
  }
}
