// Stand-in for the China Telecom SDK's scrambling helpers (cn.com.chinatelecom.account.api.Helper):
// the stored log file is XOR-scrambled and Base64-written, and an upload names the app it comes from.
package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class Helper {
    private static final byte[] KEY = "eAccount".getBytes(StandardCharsets.UTF_8);

    /** Scrambles and writes text as Base64 (read back with a.c.a and dneulret). */
    public static String eneulret(String text) {
        return Base64.encodeToString(scramble(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** Unscrambles bytes that eneulret wrote. */
    public static byte[] dneulret(byte[] data) {
        return scramble(data);
    }

    /** The upload body: the app's package and its log entries. */
    public static String guulam(Context context, String logs) throws Exception {
        return new JSONObject().put("pkg", context.getPackageName()).put("logs", new JSONArray(logs)).toString();
    }

    private static byte[] scramble(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }
}
