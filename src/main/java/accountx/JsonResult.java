package accountx;

import org.json.JSONObject;

/**
 * Wraps a {@link JSONObject} result
 */
public class JsonResult implements JsonSerializable {

    /**
     * Must be non-null: toJson calls toString on it directly.
     */
    private JSONObject json;

    /**
     * Constructor
     *
     * @param json the {@link JSONObject} result
     */
    public JsonResult(JSONObject json) {
        this.json = json;
    }


    @Override
    public String getBody() {
        return json.toString();
    }
}
