/*
 * Checks how ChainHandler steps linked by setParent pass a FlowContext payload along. Each step
 * built by step records its name and thread, then either appends its name to the payload or
 * throws, and the logic or main mode moves a step onto another thread. An ErrorHandler in the
 * chain is passed over while nothing fails and takes over when a step throws.
 */
package accountx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChainHandlerTest {
    /**
     * Steps can run on the Busy-Logic thread, hence the synchronized list.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());

    private <H extends ChainHandler<Object, Object>> H step(H handler, String name) {
        handler.setHandler((flow, payload) -> {
            seen.add(name + "@" + Thread.currentThread().getName());
            // An error payload passes through unchanged, so the exception ends up as the flow's
            // payload.
            if (payload instanceof Throwable) {
                return payload;
            }
            if ("boom".equals(name)) {
                throw new IllegalStateException("boom");
            }
            return payload + name;
        });
        return handler;
    }

    @Test
    public void stepsPassTheirPayloadAlongOnTheirOwnThreads() throws Exception {
        ChainHandler<Object, Object> first = step(new ChainHandler<>(), "a");
        ErrorHandler<Object, Object> onError = step(new ErrorHandler<>(), "err");
        ChainHandler<Object, Object> logic = RequestModeKt.setLogicMode(step(new ChainHandler<>(), "b"));
        ChainHandler<Object, Object> last = RequestModeKt.setMainMode(step(new ChainHandler<>(), "c"));
        first.setParent(onError);
        onError.setParent(logic);
        logic.setParent(last);
        FlowContext flow = new FlowContext();
        flow.setPayload(">");
        first.handle(flow);
        BoxManagerTest.await(() -> seen.size() == 3);
        String main = Looper.getMainLooper().getThread().getName();
        // The error handler never runs when nothing fails: a runs on the main thread, b on
        // Busy-Logic, and c back on main.
        assertEquals(Arrays.asList("a@" + main, "b@Busy-Logic", "c@" + main), seen);
        assertEquals(">abc", flow.getPayload());
    }

    @Test
    public void aFailingStepHandsItsErrorToTheNextErrorHandler() {
        ChainHandler<Object, Object> failing = step(new ChainHandler<>(), "boom");
        ChainHandler<Object, Object> skipped = step(new ChainHandler<>(), "skipped");
        ErrorHandler<Object, Object> onError = step(new ErrorHandler<>(), "err");
        failing.setParent(skipped);
        skipped.setParent(onError);
        FlowContext flow = new FlowContext();
        failing.handle(flow);
        // Checked at once: the skipped step never runs, and err runs second with the thrown
        // exception as its payload.
        assertEquals(2, seen.size());
        assertTrue(seen.get(1).startsWith("err@"));
        assertTrue(flow.getPayload() instanceof IllegalStateException);
    }
}
