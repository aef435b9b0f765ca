/*
 * Turns method calls into messenger requests and back, on both sides of a channel. invokeMethod
 * encodes the arguments, sends module, method name and signature through the Channel, and decodes
 * the value under "response:return". dispatch finds the method by signature on the service's
 * class, decodes the arguments, invokes it and encodes the result. Interface-typed values cross as
 * binders: a local object gets one MessengerBinder and a received binder gets one proxy, both held
 * weakly. Method lookups are cached in a static map shared by all instances.
 */
package accountx;

import android.os.IBinder;
import android.util.Log;

import com.qihoo.messenger.Channel;
import com.qihoo.messenger.Messenger;
import com.qihoo.messenger.MessengerCodec;
import com.qihoo.messenger.MessengerException;
import com.qihoo.messenger.MessengerHandler;
import com.qihoo.messenger.MessengerMethod;
import com.qihoo.messenger.MessengerMethodFactory;
import com.qihoo.messenger.annotation.Keep;
import com.qihoo.messenger.internal.DefaultMessengerCodec;
import com.qihoo.messenger.internal.ReflectUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class MessengerProxy implements MessengerHandler {


    public static boolean keepCheckEnabled = true;
    /**
     * Key is the class's hashCode, "_", then the signature, e.g. a class with hashCode 12345 gives
     * "12345_" followed by the signature; entries are only ever added.
     */
    private static final Map<String, MessengerMethod> methodCache = new ConcurrentHashMap<String, MessengerMethod>();


    private final MessengerCodec codec;
    private final MessengerMethodFactory methodFactory;
    /**
     * One binder a local callback object and one proxy a remote callback binder, so a callback
     * passed in several calls is one object on the other side (register, then unregister).
     */
    private final Map<Object, WeakReference<MessengerBinder>> binders = new WeakHashMap<>();
    /**
     * Weak keys let an entry go once its IBinder is unreachable; the proxy is also held weakly, so
     * a collected proxy is made again on the next call.
     */
    private final Map<IBinder, WeakReference<Object>> proxies = new WeakHashMap<>();

    public MessengerProxy(MessengerCodec codec, MessengerMethodFactory factory) {
        this.codec = codec;
        this.methodFactory = factory;
    }


    /**
     * Returns null for a null request or when no method on clazz matches the request's name and
     * parameter types; a miss is not cached, so the search runs again on the next request.
     */
    @SuppressWarnings("all")
    private MessengerMethod resolveInvoker(Class<?> clazz, Request4 request) {
        if (request == null) {
            return null;
        }
        String cacheKey = cacheKey(clazz, request.getSignature());
        if (methodCache.containsKey(cacheKey)) {
            return methodCache.get(cacheKey);
        }
        String[] parameterTypes = MessengerMethod.parseParameterTypes(request.getSignature());
        Method method = Reflect.findMethod(clazz, request.getMethod(), ReflectUtils.loadClasses(parameterTypes));
        return buildInvoker(method, cacheKey);
    }

    @SuppressWarnings("all")
    private MessengerMethod buildInvoker(Method method, String cacheKey) {
        if (method == null || cacheKey == null) {
            return null;
        }
        if (methodCache.containsKey(cacheKey)) {
            return methodCache.get(cacheKey);
        }
        MessengerMethod invoker = methodFactory.build(method);
        methodCache.put(cacheKey, invoker);
        return invoker;
    }


    private Object encodeValue(Object source) {
        Object encoded = codec.encode(source);
        if (Messenger.S_DEBUG)
            Log.d("Messenger", "encode: " + source + " -> " + encoded);
        return encoded;
    }


    @SuppressWarnings("all")
    private Object encodeArgument(Object source, Class<?> clazz) {
        // Only interface types that DefaultMessengerCodec does not exclude become binders;
        // validateInterface throws MessengerException here when the interface, or one it extends,
        // lacks @Keep.
        if (clazz.isInterface() && !DefaultMessengerCodec.isExcluded(clazz)) {
            //将原始参数转换为Binder处理
            validateInterface(clazz, true);
            synchronized (binders) {
                // A cleared WeakReference reads as null, so a new binder is made and stored in its
                // place.
                MessengerBinder binder = binders.containsKey(source) ? binders.get(source).get() : null;
                if (binder == null) {
                    binder = new MessengerBinder(this, source);
                    binders.put(source, new WeakReference<>(binder));
                }
                return binder;
            }
        } else {
            //普通数据，直接编码
            return encodeValue(source);
        }
    }

    private String cacheKey(Class<?> clazz, String methodSignature) {
        return new StringBuilder().append(clazz != null ? clazz.hashCode() : "").append("_").append(methodSignature).toString();
    }

    private String cacheKeyFor(Method method) {
        if (method == null) {
            return null;
        }
        return cacheKey(method.getDeclaringClass(), MessengerMethod.buildSignature(method));
    }

    /**
     * Checks the interfaces clazz declares directly, and theirs in turn; with checkSelf false,
     * clazz itself is not checked, only its interfaces.
     */
    public static void validateInterface(Class<?> clazz, boolean checkSelf) {
        if (clazz == null || clazz == Object.class) {
            return;
        }
        if (!keepCheckEnabled) {
            return;
        }
        if (checkSelf && clazz.isInterface() && clazz.getAnnotation(Keep.class) == null) {
            throw new MessengerException("Interface must be kept by @com.qihoo.messenger.annotation.Keep!: " + clazz);
        }
        Class<?>[] interfaceArray = clazz.getInterfaces();
        for (Class<?> aClass : interfaceArray) {
            validateInterface(aClass, true);
        }
    }

    @SuppressWarnings("all")
    private Object decodeArgument(Object value, Class<?> clazz) {
        // Binder values become a proxy of clazz, the parameter or return type; anything else goes
        // through the codec.
        if (MessengerBinder.isSameInterface(value)) {
            synchronized (proxies) {
                Object proxy = proxies.containsKey(value) ? proxies.get(value).get() : null;
                if (proxy == null) {
                    proxy = MessengerInvocationHandler.createProxy(this, (IBinder) value, clazz);
                    proxies.put((IBinder) value, new WeakReference<>(proxy));
                }
                return proxy;
            }
        } else {
            return decodeValue(value, clazz);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T decodeValue(Object source, Class<T> returnType) {
        Object decoded = codec.decode(source, returnType);
        if (Messenger.S_DEBUG)
            Log.d("Messenger", "decode: " + source + " -> " + decoded);
        return (T) decoded;
    }


    @Override
    public Response2 dispatch(Object service, Request4 request) {
        Response2.Builder builder = Response2.Builder.create();
        if (service == null) {
            // Codes used here: 0 success with data, 1 no service for the module, 2 no matching
            // method, 3 the call or the argument handling threw.
            return builder.setCode(1).setError(String.format("Channel: \"%s\" not found", request.getModule())).build();
        }

        MessengerMethod invoker = resolveInvoker(service.getClass(), request);
        Method method = invoker != null ? invoker.getMethod() : null;
        if (method == null) {
            return builder.setCode(2).setError(String.format("Method: \"%s\" not found", request.getMethod())).build();
        }
        try {
            //将IPC参数还原为原始参数对象
            Object[] args = request.getArgs();
            // Decodes in place in the request's own argument array; argument i is decoded to the
            // method's parameter type i.
            int argsLen = args != null ? args.length : 0;
            for (int i = 0; i < argsLen; i++) {
                args[i] = decodeArgument(args[i], invoker.getParameterTypes()[i]);
            }

            //执行方法调用
            Object result = invoker.invoke(service, args);
            // An interface-typed result goes back as a binder, so the caller can call into it.
            result = encodeArgument(result, invoker.getReturnType());

            Map<String, Object> data = new HashMap<>();
            data.put("response:return", result);
            return builder.setCode(0).setData(data).build();
        } catch (Exception e) {
            // With Messenger.S_DEBUG set, a MessengerException such as a missing @Keep is rethrown
            // instead of becoming code 3.
            if (Messenger.S_DEBUG && e instanceof MessengerException) {
                throw new RuntimeException(e);
            }
            builder.setCode(3).setError(e.getMessage());
            return builder.build();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object invokeMethod(Channel channel, String channelName, Method method, Object[] args) {
        MessengerMethod invoker = buildInvoker(method, cacheKeyFor(method));
        // Falls back to the Method's own return type so the catch block can still produce a value
        // when no invoker was built.
        final Class<?> returnType = invoker != null ? invoker.getReturnType() : method != null ? method.getReturnType() : null;
        try {
            //将参数编码，传输前IPC处理
            int argsLen = args == null ? 0 : args.length;
            for (int i = 0; i < argsLen; i++) {
                // Encodes in place in the caller's args array, replacing interface objects with
                // binders.
                args[i] = encodeArgument(args[i], invoker.getParameterTypes()[i]);
            }

            Request4 request = Request4.builder().setModule(channelName).setMethod(invoker.getName()).setSignature(invoker.getSignature()).setArgs(args).build();
            if (Messenger.S_DEBUG)
                Log.d("Messenger", "onRequest: Request = " + request);

            Response2 response = null;
            if (channel != null) {
                response = channel.call(request);
            }
            if (Messenger.S_DEBUG)
                Log.d("Messenger", "onRequest: Response = " + response + ", channel = " + channel);

            // A null channel, a null response or a non-zero code all decode from null, so the
            // caller gets whatever the codec makes of null for the return type.
            Object responseData = response != null && response.getCode() == 0 ? response.getData().get("response:return") : null;
            Object result = decodeArgument(responseData, invoker.getReturnType());
            if (Messenger.S_DEBUG)
                Log.d("Messenger", "onRequest: Result = " + result + " -> " + result);
            return result;
        } catch (Exception e) {
            if (Messenger.S_DEBUG && e instanceof MessengerException) {
                throw new RuntimeException(e);
            }
            e.printStackTrace();
            // Any failure, including a null invoker, returns the codec's decoding of null for the
            // return type instead of throwing.
            return decodeValue(null, (Class<Object>) returnType);
        }
    }
}
