/*
 * Turns a Java interface into a dynamic proxy whose calls travel over a messenger channel.
 * of(type) uses the interface's class name as the remote name. Each proxied call except toString
 * and getClass takes the current binder from the ChannelRegistry, wraps it as a Channel and lets
 * the MessengerHandler invoke the named method with the call's arguments.
 */
package accountx;

import android.util.Log;

import com.qihoo.messenger.Channel;
import com.qihoo.messenger.ChannelRegistry;
import com.qihoo.messenger.Client;
import com.qihoo.messenger.Messenger;
import com.qihoo.messenger.MessengerHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class MessengerClient implements Client {

	final MessengerHandler dispatcher;
	final ChannelRegistry registry;

	public MessengerClient(MessengerHandler dispatcher, ChannelRegistry registry) {
		this.dispatcher = dispatcher;
		this.registry = registry;
	}

	@Override
	public <T> T of(final Class<T> type) {
		final String name = type.getName();
		return of(name, type);
	}

	@Override
	public <T> T of(final String name, final Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{ type },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (Messenger.S_DEBUG) Log.v("Messenger", "invoke: " + method);
						if ("toString".equals(method.getName())) {
							return type.getName();
						}
						if ("getClass".equals(method.getName())) {
							return type;
						}
						// The registry is asked anew on every call, not once when the proxy is
						// made.
						Channel channel = Channel.ChannelStub.asInterface(registry.get());

						return dispatcher.invokeMethod(channel, name, method, args);
					}
				}
		);
	}

	@Override
	public void release() {
	}
}
