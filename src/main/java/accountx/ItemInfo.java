/*
 * Holds one item's id, flags, values and body read from a JSON object; absent keys give 0 or an
 * empty string.
 */
package accountx;

import org.json.JSONObject;

public final class ItemInfo extends JsonModel {

    public int id;
    public int flags;
    public int values;
    public String body;

    @Override
    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }

        id = json.optInt("id");
        flags = json.optInt("flags");
        values = json.optInt("values");
        body = json.optString("body");
    }

}
