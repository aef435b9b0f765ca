/*
 * Small reflection helpers that find fields and methods by name, walking up the superclass chain,
 * make them accessible, and then read or invoke them. Most failures are printed and turned into
 * null returns. A null result can therefore mean a missing member, a thrown exception or a value
 * that really is null. The static variants first load the class through a given class loader.
 */
package accountx;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflect {

    /**
     * Used when args is null so that Method.invoke always receives an array.
     */
    private static Object[] EMPTY_ARGS = new Object[0];

    public static <T> T getFieldValue(Class clazz, Object target, String fieldName) {
        try {
            Field field = findField(clazz, fieldName);
            // If findField returned null, the NullPointerException lands in the catch and null is
            // returned; a null target reads a static field.
            return (T) field.get(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T invokeMethod(Class<?> clazz, Object instance, String methodName, Class<?>[] paramTypes, Object... args) {
        Method method = findMethod(clazz, methodName, paramTypes);
        if (method == null) {
            return null;
        }
        try {
            // Unchecked exceptions such as IllegalArgumentException for wrong argument types are
            // not caught here and reach the caller.
            return (T) method.invoke(instance, args == null ? EMPTY_ARGS : args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T getStaticFieldValue(ClassLoader classLoader, String className, String fieldName) {
        try {
            Class clazz = classLoader.loadClass(className);
            return getFieldValue(clazz, null, fieldName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T invokeStaticMethod(ClassLoader classLoader, String className, String methodName, Class<?>[] paramTypes, Object... args) {
        try {
            Class<?> clazz = classLoader.loadClass(className);
            return invokeMethod(clazz, null, methodName, paramTypes, args);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T invokeInstanceMethod(Object object, String methodName, Class<?>[] paramTypes, Object... args) {
        // object must be non-null; the lookup starts at its runtime class.
        return invokeMethod(object.getClass(), object, methodName, paramTypes, args);
    }

    public static Object invokeStatic(String className, String methodName, Class<?>[] paramTypes, Object... args) {
        try {
            // The catch turns any unchecked exception from the invoke path into a null return.
            return invokeStaticMethod(ClassLoader.getSystemClassLoader(), className, methodName, paramTypes, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Field findField(Class clazz, String fieldName) {
        // Stops before Object, so members declared on Object are never found.
        if (clazz == null || clazz == Object.class || TextUtils.isEmpty(fieldName)) {
            return null;
        }
        try {
            Field field = clazz.getDeclaredField(fieldName);
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            return field;
        } catch (NoSuchFieldException e) {
            // getDeclaredField only sees the class's own fields, so a miss moves to the
            // superclass; a field declared on the parent is found on the second call.
            return findField(clazz.getSuperclass(), fieldName);
        }
    }

    public static Method findMethod(Class clazz, String methodName, Class... paramTypes) {
        if (clazz == null || clazz == Object.class || TextUtils.isEmpty(methodName)) {
            return null;
        }
        try {
            // paramTypes must match exactly; null or an empty array selects a no-argument method.
            Method method = clazz.getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            return findMethod(clazz.getSuperclass(), methodName, paramTypes);
        }
    }
}
