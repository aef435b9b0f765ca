package accountx;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A signed-in account as the host sees it: ids, the Q/T tokens and the profile extras
 * (TokenInfo.toLoginResult).
 */
public class Account2 {

    public String openId;
    public String qid;
    public String q;
    public String t;
    public boolean flag;
    public Bundle extras;

    public Account2(String openId, String qid, String q, String t, boolean flag, Bundle extras) {
        this.openId = openId;
        this.qid = qid;
        this.q = q;
        this.t = t;
        this.flag = flag;
        this.extras = extras;
    }

    /**
     * Reads the form toJson writes.
     */
    public Account2(JSONObject json) {
        this(json.optString("openId"), json.optString("qid"), json.optString("q"), json.optString("t"),
                json.optBoolean("flag"), null);
        JSONObject bundle = json.optJSONObject("extras");
        if (bundle != null) {
            extras = new Bundle();
            for (Iterator<String> keys = bundle.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extras.putString(key, bundle.optString(key));
            }
        }
    }

    /**
     * The record as JSON (the string extras included), or null when it cannot be built.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("openId", openId);
            json.put("qid", qid);
            json.put("q", q);
            json.put("t", t);
            json.put("flag", flag);
            if (extras != null) {
                JSONObject bundle = new JSONObject();
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value instanceof String) {
                        bundle.put(key, value);
                    }
                }
                json.put("extras", bundle);
            }
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
