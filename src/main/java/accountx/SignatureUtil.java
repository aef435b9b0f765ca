/*
 * Signs a parameter map: each entry becomes key=value, the pairs are sorted as strings and joined
 * with no separator, the secret is appended, and the MD5 of the whole string is returned through
 * HashUtil.
 */
package accountx;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Map.Entry;

public class SignatureUtil {

    public static String sign(Map<String, String> values, String secret) {
        ArrayList<String> pairs = new ArrayList<String>();
        for (Entry<String, String> entry : values.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Null and empty values both give key=; for example {b: "2", a: null} with secret s
            // hashes "a=b=2s".
            String pair = TextUtils.isEmpty(value) ? String.format("%s=%s", key, "") : String.format("%s=%s", key, value);
            pairs.add(pair);
        }
        Collections.sort(pairs);
        StringBuilder sb = new StringBuilder();
        for (String pair : pairs) {
            sb.append(pair);
        }
        sb.append(secret);
        return HashUtil.md5(sb.toString());
    }
}
