package accountx;

import android.os.IBinder;

import com.qihoo.messenger.Channel;
import com.qihoo.messenger.MessengerHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Forwards every proxied call, including Object methods such as toString, to the dispatcher with
 * the remote channel; equals and hashCode are the proxy's own, as one remote binder has one proxy.
 */
public class MessengerInvocationHandler implements InvocationHandler {

	private final MessengerHandler dispatcher;
	private final Channel stub;

	private MessengerInvocationHandler(MessengerHandler dispatcher, Channel stub) {
		this.dispatcher = dispatcher;
		this.stub = stub;
	}

	@SuppressWarnings("unchecked")
	public static <T> T createProxy(MessengerHandler dispatcher, IBinder binder, Class<?>... interfaces) {
		Channel stub = Channel.ChannelStub.asInterface(binder);
		return (T) Proxy.newProxyInstance(
				MessengerInvocationHandler.class.getClassLoader(),
				interfaces,
				new MessengerInvocationHandler(dispatcher, stub)
		);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		if (method.getDeclaringClass() == Object.class && method.getName().equals("equals")) {
			return proxy == args[0];
		}
		if (method.getDeclaringClass() == Object.class && method.getName().equals("hashCode")) {
			return System.identityHashCode(proxy);
		}
		// The name passed is the generated proxy class's name, not the interface name.
		return dispatcher.invokeMethod(stub, proxy.getClass().getName(), method, args);
	}
}
