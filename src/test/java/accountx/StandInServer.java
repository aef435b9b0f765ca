package accountx;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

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
        System.setProperty("account.server", server.start(0));
        new AccountConfig("test_app", "test_secret", null);
        RuntimeEnvironment.getApplication().getSharedPreferences("qihoo360_accounts_httprsapubkey",
                Context.MODE_MULTI_PROCESS).edit().putString("key", server.publicKey()).commit();
        return server;
    }

    public static void stop(AccountServer server) {
        System.clearProperty("account.server");
        server.stop();
    }
}
