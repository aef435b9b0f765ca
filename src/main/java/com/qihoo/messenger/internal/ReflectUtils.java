/*
 * Turns the type names stored in a signature back into Class objects, position by position.
 */
package com.qihoo.messenger.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the parameter types named in a MessengerMethod signature.
 */
public class ReflectUtils {

  /**
   * Class.forName cannot load primitive names such as "int", so those are looked up in this map
   * first, keyed by Class.getName().
   */
  private static final Map<String, Class<?>> PRIMITIVES = new HashMap<>();

  static {
    for (Class<?> c : new Class<?>[]{boolean.class, byte.class, char.class, short.class,
            int.class, long.class, float.class, double.class, void.class}) {
      PRIMITIVES.put(c.getName(), c);
    }
  }

  /**
   * Null (no parameters) gives an empty array. Names are Class.getName() forms: "int",
   * "java.lang.String", "[I", "[Landroid.os.Bundle;". A name that cannot be loaded stays null,
   * so no method matches it.
   */
  public static Class[] loadClasses(String[] names) {
    if (names == null) {
      return new Class[0];
    }
    Class[] classes = new Class[names.length];
    for (int i = 0; i < names.length; i++) {
      classes[i] = PRIMITIVES.get(names[i]);
      if (classes[i] == null) {
        try {
          // With initialize set to false the class is loaded but its static initializer is not
          // run. This class's own loader is used, so only types visible to it resolve.
          classes[i] = Class.forName(names[i], false, ReflectUtils.class.getClassLoader());
        } catch (ClassNotFoundException e) {
          // The failure is only printed; that slot stays null and the loop goes on with the
          // remaining names.
          e.printStackTrace();
        }
      }
    }
    return classes;
  }
}
