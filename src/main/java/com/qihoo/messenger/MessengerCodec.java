/*
 * Converts arguments and results for transport and back; decode receives the declared Java type of
 * the slot being filled.
 */
package com.qihoo.messenger;

/**
 * Turns values into what Parcel.writeArray/writeMap can carry, and back into the declared type.
 */
public interface MessengerCodec {
  Object encode(Object value);

  Object decode(Object value, Class<?> type);
}
