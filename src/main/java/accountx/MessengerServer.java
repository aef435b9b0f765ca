/*
 * Serves objects to remote callers: serve stores a service under one or more module names, and the
 * channel stub hands each incoming request to the dispatcher with the service found for its
 * module, or null when none is. The stub's binder is registered with the ChannelRegistry once, by
 * the first serve for which set succeeds.
 */
package accountx;

import android.util.Log;

import com.qihoo.messenger.Channel;
import com.qihoo.messenger.ChannelRegistry;
import com.qihoo.messenger.Messenger;
import com.qihoo.messenger.MessengerHandler;
import com.qihoo.messenger.Server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessengerServer implements Server {

    // module name => Service
    private final Map<Object, Object> services = new ConcurrentHashMap<Object, Object>();
    private final ChannelRegistry channelRegistry;
    private final MessengerHandler dispatcher;
    private volatile boolean registered;
    private final Channel channelServer;

    public MessengerServer(MessengerHandler dispatcher, ChannelRegistry channelRegistry) {
        this.dispatcher = dispatcher;
        this.channelRegistry = channelRegistry;
        this.channelServer = new Channel.ChannelStub() {
            @Override
            public Response2 call(Request4 request) {
                if (Messenger.S_DEBUG)
                    Log.d("Messenger", "channelServer.call: Request = " + request);
                // A null service is passed on, not rejected; MessengerProxy.dispatch answers it
                // with code 1.
                Object service = services.get(request.getModule());
                return MessengerServer.this.dispatcher.dispatch(service, request);
            }
        };
    }

    @Override
    public void release() {
        // Only the services are cleared; the channel stays registered, so a later serve works
        // again without registering it anew.
        services.clear();
    }

    @Override
    public Server serve(Object service) {
        // Served under the name of each interface of the service's class and superclasses, which
        // a client asks for by default, and under the service's class name.
        for (Class<?> c = service.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                services.put(i.getName(), service);
            }
        }
        return serve(service.getClass().getName(), service);
    }

    @Override
    public Server serve(String module, Object service) {
        services.put(module, service);
        // Double-checked on the volatile flag; if set returns false, the next serve tries again.
        if (!registered) {
            synchronized (Messenger.class) {
                if (!registered) {
                    registered = channelRegistry.set(channelServer.asBinder());
                }
            }
        }
        return this;
    }
}
