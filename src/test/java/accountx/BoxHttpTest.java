/*
 * Exercises BoxHttpManager end to end against a JDK HttpServer on a loopback port: GET and form
 * POST bodies are echoed back, uploads and downloads report progress, images pass through a cache,
 * and error statuses reach only the error callback. Requests come from their builders, callbacks
 * are wrapped in main or logic mode by RequestModeKt, and each test polls with
 * BoxManagerTest.await until a callback has filled an atomic field. The handlers turn what arrived
 * into the response text, so assertions read the request back from the result. The server starts
 * on a free port before each test and is stopped after it.
 */
package accountx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoxHttpTest {
    private HttpServer server;
    private String base;
    /**
     * Counts requests to the image path, so a cached fetch shows as no new hit.
     */
    private final AtomicInteger imageHits = new AtomicInteger();
    /**
     * Names of the threads the content callback ran on, written from the callback and read by the
     * test.
     */
    private final List<String> threads = Collections.synchronizedList(new ArrayList<>());
    /**
     * The latest content delivered; null means no content callback has run, which the error test
     * depends on.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    /**
     * A loopback server: /echo answers method, query, decoded body and its length, /bytes/N sends N
     * bytes, /retry answers 408 once (OkHttp then sends the request again) and then echoes.
     */
    @Before
    public void startServer() throws Exception {
        byte[] png = png(3, 2);
        // Port 0 lets the system pick a free port; base is built from the bound address once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        HttpHandler echo = exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            // Method, raw query, form-decoded body and byte length joined by spaces: a GET to
            // /echo?id=7 with no body gives "GET id=7  0", with two spaces around the empty body,
            // and a POST without a query shows null for it.
            String text = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + URLDecoder.decode(new String(body, StandardCharsets.UTF_8), "UTF-8") + " " + body.length;
            send(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
        };
        server.createContext("/echo", echo);
        // Counts across all requests to /retry, so only the very first one is refused.
        AtomicInteger retries = new AtomicInteger();
        server.createContext("/retry", exchange -> {
            if (retries.getAndIncrement() == 0) {
                // The refused request's body is drained before the 408 is sent.
                readAll(exchange.getRequestBody());
                send(exchange, 408, new byte[0]);
            } else {
                echo.handle(exchange);
            }
        });
        server.createContext("/bytes/", exchange -> send(exchange, 200,
                new byte[Integer.parseInt(exchange.getRequestURI().getPath().substring(7))]));
        server.createContext("/img.png", exchange -> {
            imageHits.incrementAndGet();
            send(exchange, 200, png);
        });
        server.createContext("/missing", exchange -> send(exchange, 404, new byte[0]));
        server.start();
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, int code, byte[] body) throws java.io.IOException {
        // In the HttpServer API a length of -1 means no body, while 0 would mean a chunked body of
        // unknown length, so empty bodies use -1.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads to end of stream, appending only the n bytes each read filled.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] png(int width, int height) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank RGB image of the given size encoded as PNG; fetchImage checks the decoded bitmap
        // is 3 by 2.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private ContentRequest content() {
        // Main mode: the callback records its thread, expected to be the main looper's, and the
        // content.
        return RequestModeKt.setMainMode(new ContentRequest(r -> {
            threads.add(Thread.currentThread().getName());
            result.set(r.getContent());
            return Unit.INSTANCE;
        }));
    }

    /** Records each progress report with its thread, in logic mode. */
    private ProgressRequest progress(List<ProgressRequest.ProgressResult> reports) {
        return RequestModeKt.setLogicMode(new ProgressRequest(p -> {
            // The assertion pins logic-mode callbacks to the thread named Busy-Logic.
            assertEquals("Busy-Logic", Thread.currentThread().getName());
            reports.add(p);
            return Unit.INSTANCE;
        }));
    }

    private static String mainName() {
        return Looper.getMainLooper().getThread().getName();
    }

    @Test
    public void getDeliversTheBodyOnTheMainThread() throws Exception {
        LightweightRequest.Builder builder = new LightweightRequest.Builder();
        builder.setUrl(base + "/echo?id=7");
        builder.setCallback(content());
        BoxHttpManager.INSTANCE.enqueueGet(builder.build());
        BoxManagerTest.await(() -> result.get() != null);
        // Empty body and length 0 after the raw query.
        assertEquals("GET id=7  0", result.get());
        // Exactly one delivery, and on the main thread.
        assertEquals(Collections.singletonList(mainName()), threads);
    }

    @Test
    public void postSendsItsFormFields() throws Exception {
        MultipartRequest.Builder builder = new MultipartRequest.Builder();
        builder.setUrl(base + "/echo");
        // The non-ASCII value comes back intact once the server URL-decodes the form body.
        builder.getPostParams().put("name", "张三");
        builder.setCallback(content());
        BoxHttpManager.INSTANCE.enqueuePost(builder.build());
        BoxManagerTest.await(() -> result.get() != null);
        String echo = (String) result.get();
        // No query on a POST, so the echo's second word is null; the trailing length is left
        // unchecked.
        assertTrue(echo, echo.startsWith("POST null name=张三 "));
    }

    @Test
    public void multipartUploadReportsItsProgressAndSurvivesARetry() throws Exception {
        File file = File.createTempFile("upload", ".bin");
        Files.write(file.toPath(), new byte[40_000]);
        List<ProgressRequest.ProgressResult> reports = Collections.synchronizedList(new ArrayList<>());
        MultipartRequest.Builder builder = new MultipartRequest.Builder();
        builder.setUrl(base + "/retry");
        builder.getPostParams().put("kind", "avatar");
        builder.getFiles().add(file);
        builder.setCallback(content());
        builder.setProgressCallback(progress(reports));
        BoxHttpManager.INSTANCE.enqueuePost(builder.build());
        BoxManagerTest.await(() -> result.get() != null);
        String echo = (String) result.get();
        // The echo shows both the form field part and the file part with the temp file's name,
        // after the one refused attempt.
        assertTrue(echo, echo.contains("name=\"kind\"") && echo.contains("filename=\"" + file.getName() + "\""));
        long sent = Long.parseLong(echo.substring(echo.lastIndexOf(' ') + 1));
        // More than the file alone, because the multipart boundaries and part headers count too.
        assertTrue(sent > 40_000);
        // A report of (100, sent), carrying the full byte count the server received, eventually
        // arrives.
        BoxManagerTest.await(() -> reports.contains(new ProgressRequest.ProgressResult(100, sent)));
        // More than one report, so progress came in steps.
        assertTrue(reports.size() > 1);
    }

    @Test
    public void anUploadedFileWithDotsInItsNameKeepsItsType() throws Exception {
        // Several dots in the name; the part's type has to follow the final extension only.
        File file = File.createTempFile("head.v2.", ".webp");
        MultipartRequest.Builder builder = new MultipartRequest.Builder();
        builder.setUrl(base + "/echo");
        builder.getFiles().add(file);
        builder.setCallback(content());
        BoxHttpManager.INSTANCE.enqueuePost(builder.build());
        BoxManagerTest.await(() -> result.get() != null);
        String echo = (String) result.get();
        // The echo holds the multipart body text, so the part header can be searched in it.
        assertTrue(echo, echo.contains("Content-Type: image/webp"));
    }

    @Test
    public void downloadReportsItsProgress() throws Exception {
        List<ProgressRequest.ProgressResult> reports = Collections.synchronizedList(new ArrayList<>());
        LightweightRequest.Builder builder = new LightweightRequest.Builder();
        builder.setUrl(base + "/bytes/50000");
        builder.setCallback(content());
        builder.setProgressCallback(progress(reports));
        BoxHttpManager.INSTANCE.enqueueGet(builder.build());
        BoxManagerTest.await(() -> result.get() != null);
        // The content arrives as a String of 50,000 characters, one per zero byte.
        assertEquals(50_000, ((String) result.get()).length());
        BoxManagerTest.await(() -> reports.contains(new ProgressRequest.ProgressResult(100, 50_000)));
        assertTrue(reports.size() > 1);
    }

    private BitmapRequest.BitmapResult fetchImage() throws Exception {
        AtomicReference<BitmapRequest.BitmapResult> image = new AtomicReference<>();
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.setUrl(base + "/img.png");
        builder.setCallback(RequestModeKt.setMainMode(new BitmapRequest(r -> {
            // Image callbacks must run on the main thread.
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            image.set(r);
            return Unit.INSTANCE;
        })));
        // Image requests go through enqueue with buildImageRequest rather than enqueueGet.
        BoxHttpManager.INSTANCE.enqueue(builder.buildImageRequest());
        BoxManagerTest.await(() -> image.get() != null);
        Bitmap bitmap = image.get().getBitmaps().get(0);
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        return image.get();
    }

    @Test
    public void imagesComeFromTheNetworkThenMemoryThenDisk() throws Exception {
        CacheConfig config = new CacheConfig(RuntimeEnvironment.getApplication());
        BoxHttpManager.INSTANCE.setup(config);
        // First fetch reports the Stream source: it came over the network.
        assertSame(Request2.ResponseMode.Stream.INSTANCE, fetchImage().getSource());
        // Second fetch with the same cache reports Buffer: served from memory.
        assertSame(Request2.ResponseMode.Buffer.INSTANCE, fetchImage().getSource());
        // A fresh cache over the same folder has an empty memory: the disk answers.
        BoxHttpManager.INSTANCE.setup(config);
        assertSame(Request2.ResponseMode.Buffer.INSTANCE, fetchImage().getSource());
        // Three fetches and a single request reached the server.
        assertEquals(1, imageHits.get());
    }

    @Test
    public void anErrorStatusGoesToTheFailureCallbackOnly() throws Exception {
        AtomicReference<String> failure = new AtomicReference<>();
        LightweightRequest.Builder builder = new LightweightRequest.Builder();
        builder.setUrl(base + "/missing");
        builder.setCallback(content());
        builder.setErrorCallback(RequestModeKt.setMainMode(new StringRequest(r -> {
            failure.set(r.getMessage());
            return Unit.INSTANCE;
        })));
        BoxHttpManager.INSTANCE.enqueueGet(builder.build());
        BoxManagerTest.await(() -> failure.get() != null);
        // The failure message begins with the status code.
        assertTrue(failure.get(), failure.get().startsWith("404"));
        // The content callback never ran, so result is still null.
        assertEquals(null, result.get());
    }
}
