package accountx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;

import stub.server.AccountServer;

/**
 * Starts the account server stand-in in-process and sets the client up as the host does: the app's
 * key and secret, account.server pointing at the stand-in, and its public key where RsaKeyHolder
 * reads it.
 */
public final class StandInServer {

    public static AccountServer start() throws IOException {
        AccountServer server = new AccountServer();
        server.addApp("test_app", "test_secret");
        // The address that start returns becomes account.server, the property stop clears.
        System.setProperty("account.server", server.start(0));
        // Constructed only for its effect; the instance is not kept.
        new AccountConfig("test_app", "test_secret", null);
        // commit writes synchronously, so the key is stored before start returns.
        RuntimeEnvironment.getApplication().getSharedPreferences("qihoo360_accounts_httprsapubkey",
                Context.MODE_MULTI_PROCESS).edit().putString("key", server.publicKey()).commit();
        return server;
    }

    public static void stop(AccountServer server) {
        System.clearProperty("account.server");
        server.stop();
    }

    /**
     * Runs the main looper until value gives a result (the stand-in's answer has reached the
     * screens), for at most 20 seconds.
     */
    public static <T> T until(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        T result;
        // Loops while the callable returns null, so callers map false to null to keep waiting.
        while ((result = value.call()) == null) {
            if (System.currentTimeMillis() > end) {
                fail("nothing came");
            }
            // Idling runs work posted to the main looper, and the short sleep gives background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return result;
    }
}
