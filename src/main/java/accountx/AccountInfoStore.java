/*
 * Stores one LoginRecord in SharedPreferences as a JSON string, plugging serializeInfo and
 * parseInfo into PrefStore's serialize and deserialize hooks. save writes the JSON under the item
 * key, and load reads it back through parseInfo. The default country is looked up once, at
 * construction, and fills in for any record that has no country.
 */
package accountx;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persists a LoginRecord as a flat JSON object: pn holds the phone number, and n, c, p, g hold the
 * country fields.
 */
public class AccountInfoStore extends PrefStore<LoginRecord>
{
    private CountryCode defaultCountry;

    public AccountInfoStore(Context context) {
        super(context, "51b8c1d9da264643206fbf9e400330bf");
        // Read once here, so a later change to the stored default is not seen by this instance.
        defaultCountry = CountryStore.getDefaultCountry(context);
    }

    protected String getItemKey() {
        return "6989aaa88295a520d5effbd555bf5545";
    }

    private String getJsonString(JSONObject jsonObj, String key) {
        try {
            // optString gives an empty string for a missing key, so old or partial JSON still
            // parses and the absent fields come back as "".
            return jsonObj.optString(key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A failed put is swallowed, so that field is just left out of the object.
     */
    private void putJsonString(JSONObject jsonObj, String name, String value) {
        try {
            jsonObj.put(name, value);
        } catch (JSONException e) {
            // do nothing
        }
    }

    /**
     * record must not be null. The country fields are always written, falling back to the default
     * country.
     */
    protected String serializeInfo(LoginRecord record) {
        JSONObject jsonObj = new JSONObject();
        putJsonString(jsonObj, "pn", record.getPhone());

        CountryCode country = record.getCountry();
        if (country == null) country = defaultCountry;

        putJsonString(jsonObj, "n", country.getName());
        putJsonString(jsonObj, "c", country.getCode());
        putJsonString(jsonObj, "p", country.getPattern());
        putJsonString(jsonObj, "g", country.getGroupName());

        return jsonObj.toString();
    }

    protected LoginRecord parseInfo(String s) {
        try {
            JSONObject jsonObj = new JSONObject(s);
            // A CountryCode is always built, even when none of n, c, p or g were stored; every
            // missing field becomes "".
            return new LoginRecord(getJsonString(jsonObj, "pn"),
                    new CountryCode(
                            getJsonString(jsonObj, "n"),
                            getJsonString(jsonObj, "c"),
                            getJsonString(jsonObj, "p"),
                            getJsonString(jsonObj, "g")));
        } catch (JSONException e) {
            // Only text that is not valid JSON gets here, and load then hands this null to its
            // caller.
            return null;
        }
    }

    @Override
    protected String serialize(LoginRecord obj) {
        return serializeInfo(obj);
    }

    @Override
    protected LoginRecord deserialize(String s) {
        return parseInfo(s);
    }
}
