/*
 * Server side of a messenger channel. Each incoming Request4 goes, with the target given at
 * construction, to the MessengerHandler, and its Response2 is returned to the caller. A static
 * do-nothing stub supplies the channel's interface descriptor for comparing binders.
 */
package accountx;

import android.os.IBinder;
import android.util.Log;

import com.qihoo.messenger.Channel;
import com.qihoo.messenger.Messenger;
import com.qihoo.messenger.MessengerHandler;

public class MessengerBinder extends Channel.ChannelStub {

	private static final Channel.ChannelStub NULL_STUB = new Channel.ChannelStub() {
		@Override
		public Response2 call(Request4 request) {
			return null;
		}
	};

	private final MessengerHandler dispatcher;
	private final Object target;

	public MessengerBinder(MessengerHandler dispatcher, Object target) {
		this.dispatcher = dispatcher;
		this.target = target;
	}

	@Override
	public Response2 call(Request4 request) {
		if (Messenger.S_DEBUG) Log.v("Messenger", ">>>> " + MessengerBinder.class.getSimpleName() + ", " + request);
		return dispatcher.dispatch(target, request);
	}

	public static boolean isSameInterface(Object binder) {
		if (!(binder instanceof IBinder)) {
			return false;
		}
		try {
			// Returns false for non-binders and when reading a descriptor throws, for example a
			// RemoteException from a dead remote process.
			return NULL_STUB.getInterfaceDescriptor().equals(((IBinder) binder).getInterfaceDescriptor());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
