package accountx;

import static accountx.StandInServer.until;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.AccountServer;

/**
 * The China Telecom SDK's log upload to the collector stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {

    private AccountServer server;

    @After
    public void tearDown() {
        System.clearProperty("account.server");
        server.stop();
    }

    @Test
    public void errorLevelUploadsFailedResultsAndKeepsThemWhenTheCollectorIsDown() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        server = start();
        LogUploader.setLogLevel(context, "ERROR");
        LogUploader.uploadLogs(context, Arrays.asList("{\"rt\":0,\"n\":1}", "{\"rt\":-1,\"n\":2}"));
        assertEquals("[{\"rt\":-1,\"n\":2}]", until(() -> server.carriers().collectedLogs().isEmpty() ? null : server.carriers().collectedLogs().toString()));
        // the answer has been read once the emptied store is written
        until(() -> new File(context.getFilesDir(), "eAccount/Log/ipa_ol.ds").exists() ? "read" : null);

        server.stop();
        LogUploader.uploadLogs(context, Collections.singletonList("{\"rt\":5,\"n\":3}"));
        until(() -> LogFileStore.readLog(context).isEmpty() ? null : "stored");

        server = start();
        LogUploader.uploadLogs(context, Collections.<String>emptyList());
        assertEquals("[{\"rt\":5,\"n\":3}]", until(() -> server.carriers().collectedLogs().isEmpty() ? null : server.carriers().collectedLogs().toString()));
        assertEquals("", until(() -> LogFileStore.readLog(context)));
    }

    private static AccountServer start() throws Exception {
        AccountServer server = new AccountServer();
        System.setProperty("account.server", server.start(0));
        return server;
    }
}
