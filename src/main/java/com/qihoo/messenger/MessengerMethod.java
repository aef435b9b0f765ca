/*
 * Describes one method that can be called through the messenger: owner class, reflective Method,
 * name, return type, parameter types and names, a signature string and default values. Instances
 * are made only through MessengerMethodBuilder. Its build requires an owner, a name and a method,
 * and the constructor fills in a missing signature and parameter types. buildSignature turns a
 * Method into a "returnType/name/[types]" string, and parseParameterTypes reads the parameter type
 * names back out of such a string.
 */
package com.qihoo.messenger;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

public class MessengerMethod {

  private final Class owner;

  private final Method method;

  private final String name;

  private final String signature;

  private final Class returnType;

  private final Class[] parameterTypes;

  private final String[] parameterNames;

  /**
   * 标识没有值的参数怎么处理
   * */
  private final Map<String, Object> defaultValues;

  private MessengerMethod(Class owner,
                          String name,
                          Method method,
                          Class returnType,
                          String signature,
                          Class[] parameterTypes,
                          String[] parameterNames,
                          Map<String, Object> defaultValues) {

    // A null signature is derived from the Method, so a builder that sets only owner, name and
    // method still gets one, such as "void/run/[]".
    if (signature == null) {
      signature = buildSignature(method);
    }

    // Null parameter types become an empty array, so getParameterTypes never returns null;
    // parameterNames gets no such default and may be null.
    if (parameterTypes == null) {
      parameterTypes = new Class[0];
    }

    this.owner = owner;
    this.name = name;
    this.method = method;
    this.signature = signature;
    this.returnType = returnType;
    this.parameterTypes = parameterTypes;
    this.parameterNames = parameterNames;
    this.defaultValues = defaultValues;
  }

  public Object invoke(Object instance, Object... args) throws IllegalAccessException, InvocationTargetException {
    // Calls the reflective Method directly; args are not checked against parameterTypes here.
    return method.invoke(instance, args);
  }

  public String getName() {
    return name;
  }

  public Method getMethod() {
    return method;
  }

  public Class getReturnType() {
    return returnType;
  }

  public String getSignature() {
    return signature;
  }

  public Class[] getParameterTypes() {
    return parameterTypes;
  }

  @Override
  public String toString() {
    return "MessengerMethod{" +
            "owner=" + owner +
            ", method=" + method +
            ", signature='" + signature + '\'' +
            ", parameterNames=" + Arrays.toString(parameterNames) +
            ", defaultValues=" + defaultValues +
            '}';
  }

  /**
   * Joins the getName of each parameter class, e.g. int sum(int, String) gives
   * "int/sum/[int,java.lang.String]"; array types appear under their JVM names, such as "[I".
   */
  public static String buildSignature(final Method method) {
    final StringBuilder parameterTypesSignature = new StringBuilder();

    final Class<?>[] parameterTypes = method.getParameterTypes();

    parameterTypesSignature.append("[");
    for (int i = 0; i < parameterTypes.length; i++) {
      if (i != 0) {
        parameterTypesSignature.append(",");
      }
      parameterTypesSignature.append(parameterTypes[i].getName());
    }
    parameterTypesSignature.append("]");

    return String.format("%s/%s/%s",
            method.getReturnType().getName(),
            method.getName(),
            parameterTypesSignature);
  }

  public static String[] parseParameterTypes(final String methodSignature) {
    // Keeps the text after the last "/", drops the first "[" and turns every "]" into a space, so
    // "int/sum/[int,java.lang.String]" becomes "int,java.lang.String " and splits into {"int",
    // "java.lang.String"}.
    String parameterTypes = methodSignature
            .substring(methodSignature.lastIndexOf("/") + 1)
            .replaceFirst("\\[", "")
            .replace(']', ' ');

    // "[]" leaves only a space, so a no-argument signature returns null rather than an empty
    // array.
    if (TextUtils.isEmpty(parameterTypes) || TextUtils.isEmpty(parameterTypes.trim())) {
      return null;
    }

    return parameterTypes.trim().split(",");
  }

  public static MessengerMethodBuilder builder() {
    return MessengerMethodBuilder.create();
  }

  public static final class MessengerMethodBuilder {

    private Class owner;

    private Method method;

    private String name;

    private Class returnType;

    private String signature;

    private Class[] parameterTypes;

    private String[] parameterNames;

    private Map<String, Object> defaultValues;

    private MessengerMethodBuilder() {}

    public static MessengerMethodBuilder create() {
      return new MessengerMethodBuilder();
    }

    /**
     * Only owner, a non-empty name and method are required; return type, signature and parameter
     * data may stay unset.
     */
    private void validate() {
      if (owner == null) {
        throw new IllegalArgumentException("owner must not be null");
      }

      if (TextUtils.isEmpty(name)) {
        throw new IllegalArgumentException("name must not be NULL/EMPTY");
      }

      if (method == null) {
        throw new IllegalArgumentException("method must not be null");
      }
    }

    public MessengerMethodBuilder setOwner(Class owner) {
      this.owner = owner;
      return this;
    }

    public MessengerMethodBuilder setName(String name) {
      this.name = name;
      return this;
    }

    public MessengerMethodBuilder setMethod(Method method) {
      this.method = method;
      return this;
    }

    public MessengerMethodBuilder setParameterTypes(Class[] parameterTypes) {
      this.parameterTypes = parameterTypes;
      return this;
    }

    public MessengerMethodBuilder setParameterNames(String[] parameterNames) {
      this.parameterNames = parameterNames;
      return this;
    }

    public MessengerMethodBuilder setReturnType(Class returnType) {
      this.returnType = returnType;
      return this;
    }

    public MessengerMethodBuilder setSignature(String signature) {
      this.signature = signature;
      return this;
    }

    /**
     * validate runs first, so an incomplete builder throws IllegalArgumentException instead of
     * returning an instance.
     */
    public MessengerMethod build() {
      validate();
      return new MessengerMethod(owner,
              name, method, returnType, signature, parameterTypes, parameterNames, defaultValues);
    }
  }
}
