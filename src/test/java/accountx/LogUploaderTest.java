/*
 * Checks that LogUploader, set to ERROR, sends only failed results to the collector of a local
 * AccountServer, keeps what it could not send in LogFileStore, and sends that on a later upload.
 * It also checks that LogWrapper writes enabled log lines to a file. Each AccountServer is reached
 * through the account.server system property, so start() must set it before any upload. tearDown
 * clears the property and stops the last server.
 */
package accountx;

import static accountx.StandInServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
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
        // Cleared first so that no later test reaches a server that was stopped here.
        System.clearProperty("account.server");
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void errorLevelUploadsFailedResultsAndKeepsThemWhenTheCollectorIsDown() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        server = start();
        LogUploader.setLogLevel(context, "ERROR");
        // At ERROR only the failed entry is sent: n=1 with rt 0 is dropped and n=2 with rt -1
        // arrives, as the assert below shows.
        LogUploader.uploadLogs(context, Arrays.asList("{\"rt\":0,\"n\":1}", "{\"rt\":-1,\"n\":2}"));
        // until repeats the lambda until it gives a non-null value and returns that value, so this
        // waits for the first collected batch.
        assertEquals("[{\"rt\":-1,\"n\":2}]", until(() -> server.carriers().collectedLogs().isEmpty() ? null : server.carriers().collectedLogs().toString()));
        // the answer has been read once the emptied store is written
        until(() -> new File(context.getFilesDir(), "eAccount/Log/ipa_ol.ds").exists() ? "read" : null);

        server.stop();
        // With the collector down this rt 5 entry cannot be sent, so the test waits for it to show
        // up in the store instead.
        LogUploader.uploadLogs(context, Collections.singletonList("{\"rt\":5,\"n\":3}"));
        until(() -> LogFileStore.readLog(context).isEmpty() ? null : "stored");

        server = start();
        // An empty batch still sends what the store holds, and then leaves the store empty.
        LogUploader.uploadLogs(context, Collections.<String>emptyList());
        assertEquals("[{\"rt\":5,\"n\":3}]", until(() -> server.carriers().collectedLogs().isEmpty() ? null : server.carriers().collectedLogs().toString()));
        assertEquals("", until(() -> LogFileStore.readLog(context)));
    }

    @Test
    public void enabledLoggingWritesItsLinesToTheLogFile() throws Exception {
        final File dir = new File(PluginUtils.getApplication().getFilesDir(), "log");
        LogWrapper.setEnabled(true);
        try {
            LogWrapper.warn("Net", "no network");
            String log = until(() -> {
                File[] files = dir.listFiles();
                // Keeps waiting while the directory is missing, no file exists yet, or the first
                // file is still empty.
                return files == null || files.length == 0 || files[0].length() == 0 ? null
                        : new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
            });
            // The line ends with the level letter W, the tag and the message.
            assertTrue(log, log.trim().endsWith(" W/Net no network"));
        } finally {
            // Turned off again even on failure, so that later tests write no log files.
            LogWrapper.setEnabled(false);
        }
    }

    private static AccountServer start() throws Exception {
        AccountServer server = new AccountServer();
        System.setProperty("account.server", server.start(0));
        return server;
    }
}
