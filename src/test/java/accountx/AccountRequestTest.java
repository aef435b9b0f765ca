/*
 * Robolectric tests of the account request stack. A fresh AccountServer is started before each
 * test and stopped after it. The tests cover a JSON request and the trusted-app check, merging of
 * UI parameters into the host's parameters, error codes and error logging when a connection fails,
 * header and cookie parsing against a one-shot socket peer, and an empty report list.
 */
package accountx;

import static accountx.StandInServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.AccountServer;

/**
 * The account calls of the request stack against the account server stand-in, reached through
 * account.server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestTest {

    private AccountServer server;
    private Context context;
    private AccountConfig config;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        config = AccountConfig.getInstance();
    }

    @After
    public void tearDown() {
        StandInServer.stop(server);
    }

    @Test
    public void typedRequestsAndTheAppCheckReadTheData() throws Exception {
        // The callbacks fill an AtomicReference, and until(...) reads it. Errors are stored as
        // strings, so a failure shows up in the assertion message instead of as a cast error.
        AtomicReference<Object> result = new AtomicReference<>();
        new AccountRequester(context, config, new ApiCallback() {
            public void onSuccess(GenericResponse response) {
                result.set(response.getJsonValue());
            }

            public void onError(int type, int errNo, String error, GenericResponse response) {
                result.set("error " + type + " " + errNo);
            }
        }).request("CommonAccount.getAppConfigInfo", null, null, AccountApi.ResponseTemplate.RESPONSE_JSONOBJECT);
        assertTrue(((JSONObject) until(result::get)).optBoolean("cmLoginShow"));

        // Registers one trusted app, with package, sig1 and the value 3 that later comes back as
        // the item's flags.
        server.accounts().trustApp("com.example.peer", "sig1", 3, 5, "body");
        AtomicReference<Object> apps = new AtomicReference<>();
        new ServerRequest(context, config, new ServerRequest.RequestListener() {
            public void onSuccess(List<ItemInfo> items) {
                apps.set(items);
            }

            public void onError(int type, int code, String message) {
                apps.set("error " + type + " " + code);
            }
        }).check("[{\"id\":7,\"sig\":\"sig1\",\"pkg\":\"com.example.peer\"},{\"id\":8,\"sig\":\"x\",\"pkg\":\"com.example.other\"}]");
        List<?> items = (List<?>) until(apps::get);
        assertEquals(1, items.size());
        assertEquals(7, ((ItemInfo) items.get(0)).id);
        assertEquals(3, ((ItemInfo) items.get(0)).flags);
    }

    @Test
    public void theUiParamsAreAddedToTheHostsOwnParams() {
        // The host's own provider returns "host". The assertions require that this key survives
        // and that ui_ver is added by injectParams.
        config.setHeaderProvider(action -> new java.util.HashMap<>(java.util.Collections.singletonMap("host", "1")));
        UiParamInjector.injectParams(null);
        java.util.Map<String, String> params = config.getHeaderProvider().getExtraParams("CommonAccount.getAppConfigInfo");
        assertEquals("1", params.get("host"));
        assertEquals("3.1.1-alert-ui", params.get("ui_ver"));
    }

    @Test
    public void aFailedConnectionIsAnErrorAndIsReportedToTheErrorLog() throws Exception {
        int closedPort;
        // Binding to port 0 and closing the socket at once yields a local port that nothing
        // listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AtomicReference<Object> result = new AtomicReference<>();
        // A config that points at the closed port while keeping the other settings of the shared
        // config, so that only the connection fails.
        new CheckAccountTask(context, new AccountConfig("127.0.0.1:" + closedPort, config), actionCallback(result))
                .checkWeakPwd("13800000007", "abc12345");
        assertEquals("error 10001 20102", until(result::get));

        // The failure is expected to be logged to the running server. The first entry names the
        // call and the read failure.
        String log = until(() -> server.accounts().reportedLogs().isEmpty() ? null : server.accounts().reportedLogs().get(0));
        assertTrue(log, log.startsWith("net CommonAccount.checkWeakPwd "));
        assertTrue(log, log.contains("receive response data exception"));
    }

    @Test
    public void httpErrorsKeepTheirCodesAndHeadersAreReadInAnyCaseAfterRepeatedCookies() throws Exception {
        // A single-connection peer on loopback that answers exactly one raw HTTP request.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread peer = new Thread(() -> {
                try (Socket s = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Reads the request's header lines up to the blank line that ends them before
                    // answering.
                    while (!in.readLine().isEmpty()) {
                        // the request's headers
                    }
                    // Several Set-Cookie lines come before a header spelled "Errno". Reading
                    // "errno" therefore checks that header lookup ignores case and that repeated
                    // cookie headers do not hide the headers after them.
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nSet-Cookie: Q=q1; path=/\r\nSet-Cookie: T=t1; path=/\r\n"
                            + "Set-Cookie: a=1\r\nContent-Length: 2\r\nConnection: close\r\nErrno: 7\r\n\r\n{}").getBytes());
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            peer.start();
            // Only headers named in this list are returned by getFilteredHeaders.
            HttpRequest request = new HttpRequest(Arrays.asList("errno"));
            request.setUri(new URI("http://127.0.0.1:" + socket.getLocalPort() + "/"));
            assertEquals("{}", new StringResponseReader(request).readString());
            assertEquals("7", request.getFilteredHeaders().get("errno"));
            assertEquals("q1", request.getResponseCookies().get("Q"));
            assertEquals("t1", request.getResponseCookies().get("T"));
            // Joined so that the peer has finished and an IOException on its side cannot go
            // unnoticed.
            peer.join();
        }

        // A path the server does not serve and a scheme that cannot be opened each map to their
        // own error code.
        assertEquals(20105, errorOf(server.address() + "/missing"));
        assertEquals(20101, errorOf("nosuch://passport.example/request"));
    }

    @Test
    public void aReportListWithNoItemsIsAnEmptyArray() {
        assertEquals("[]", new JsonResultList<>().getBody());
    }

    /**
     * Returns the error code of the AccountException2 that reading raises. fail() throws, so the
     * final return is never reached.
     */
    private static int errorOf(String uri) throws Exception {
        HttpRequest request = new HttpRequest();
        request.setUri(new URI(uri));
        try {
            new StringResponseReader(request).readString();
        } catch (AccountException2 e) {
            return e.getErrorCode();
        }
        fail("no error for " + uri);
        return 0;
    }

    /**
     * Stores "ok" or "error <type> <errno>" in the reference, for comparison against one expected
     * string.
     */
    private static ActionCallback actionCallback(AtomicReference<Object> result) {
        return new ActionCallback() {
            public void onSuccess() {
                result.set("ok");
            }

            public void onError(int type, int errno, String msg) {
                result.set("error " + type + " " + errno);
            }
        };
    }
}
