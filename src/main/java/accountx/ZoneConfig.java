/*
 * Parses a JSON object with a key and a datas array into CountryCode entries built from each
 * item's state, zone and pattern plus the shared key.
 */
package accountx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Name:       ZoneConfig
 *
 * @Describe:   分区配置信息
 */
public class ZoneConfig {
    List<CountryCode> zones = new ArrayList<CountryCode>();
    String key;

    public String getKey() {
        return key;
    }

    public void parse(JSONObject object) throws JSONException {
        // Old zones are cleared first, so a parse that throws partway leaves only the entries read
        // so far.
        zones.clear();
        key = object.getString("key");
        JSONArray array = object.getJSONArray("datas");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            zones.add(new CountryCode(item.getString("state"), item.getString("zone"), item.getString("pattern"), key));
        }
    }

    public List<CountryCode> getZones() {
        return zones;
    }
}
