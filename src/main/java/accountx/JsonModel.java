/*
 * Base for JSON-backed models: parseJson keeps the raw text, parses it and hands the object to the
 * subclass's fromJson.
 */
package accountx;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonModel {

    private String rawJson;

    /**
     * Parse json object to this.
     *
     * @param jsonObject
     */
    public abstract void fromJson(JSONObject jsonObject);

    public final boolean parseJson(String json) {
        // Stored before parsing, so getRawJson shows the received text even when parsing fails.
        this.rawJson = json;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            // do nothings
        }
        // Malformed JSON is reported as false and fromJson is not called.
        if (jsonObject == null) {
            return false;
        }
        fromJson(jsonObject);
        return true;
    }

    public String getRawJson() {
        return rawJson;
    }

}
