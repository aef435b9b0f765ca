/*
 * Default codec. encode passes every value through unchanged, and decode differs from the identity
 * only where a null has to fill a primitive slot.
 */
package com.qihoo.messenger.internal;

import android.os.IBinder;
import android.os.Parcelable;

import com.qihoo.messenger.MessengerCodec;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * Values travel as they are (Parcel writes primitives, strings, Parcelables, collections and
 * Serializables itself); a missing value decodes to the default of a primitive type.
 */
public class DefaultMessengerCodec implements MessengerCodec {

  /**
   * Data interfaces: their values are sent as data, never wrapped as callback binders.
   */
  public static boolean isExcluded(Class<?> clazz) {
    // Assignability is tested, so any subtype counts, for example an interface that extends
    // Parcelable or Serializable.
    return CharSequence.class.isAssignableFrom(clazz)
            || Collection.class.isAssignableFrom(clazz)
            || Map.class.isAssignableFrom(clazz)
            || Parcelable.class.isAssignableFrom(clazz)
            || Serializable.class.isAssignableFrom(clazz)
            || IBinder.class.isAssignableFrom(clazz);
  }

  @Override
  public Object encode(Object value) {
    return value;
  }

  @Override
  public Object decode(Object value, Class<?> type) {
    // Non-null values, calls with no type and reference types all pass through. Only a null
    // arriving for a primitive slot is replaced, because reflection cannot unbox null into a
    // primitive argument or return.
    if (value != null || type == null || !type.isPrimitive()) {
      return value;
    }
    // Each primitive gets its zero value: a null for int.class decodes to 0, and one for
    // boolean.class decodes to false.
    if (type == boolean.class) {
      return false;
    } else if (type == char.class) {
      return '\0';
    } else if (type == byte.class) {
      return (byte) 0;
    } else if (type == short.class) {
      return (short) 0;
    } else if (type == int.class) {
      return 0;
    } else if (type == long.class) {
      return 0L;
    } else if (type == float.class) {
      return 0f;
    } else if (type == double.class) {
      return 0d;
    }
    // void.class reports itself as primitive but matches none of the branches above, so a void
    // method's result stays null.
    return null; // void
  }
}
