/*
 * Holds an app's id, signature, package name and version, and maps them to and from a JSON object
 * with the short keys id, sig, pkg and ver; toJsonArray turns a list of them into one JSON array
 * string.
 */
package accountx;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用签名信息实体
 */
public final class AppSignature extends JsonModel {

    /**
     * appid
     */
    public int appId;

    /**
     * 签名
     */
    public String signature;

    /**
     * 包名
     */
    public String packageName;

    /**
     * 版本号
     */
    public String version;

    public static final String toJsonArray(List<AppSignature> sigs) {
        final JSONArray jsonArray = new JSONArray();
        // Each element goes through toJson in list order; an empty list gives "[]".
        for (AppSignature sig: sigs) {
            jsonArray.put(sig.toJson());
        }
        return jsonArray.toString();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A JSONException from put is swallowed, so the returned object may hold only the keys
        // written before it.
        try {
            json.put("id", appId);
            json.put("sig", signature);
            json.put("pkg", packageName);
            json.put("ver", version);
        } catch (JSONException e) {
        }
        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }

        // The opt getters give 0 or an empty string for absent keys, so a missing field never
        // throws.
        appId = json.optInt("id");
        signature = json.optString("sig");
        packageName = json.optString("pkg");
        version = json.optString("ver");
    }

}
