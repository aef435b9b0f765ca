/*
 * Phone number with its zone, read from the zone and number keys; absent keys become empty strings
 * and a null object leaves both fields unchanged.
 */
package accountx;

import org.json.JSONObject;

/**
 * 用户手机号信息
 */
public class PhoneInfo extends JsonModel {

    public String zone;
    public String phoneNumber;

    @Override
    public void fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        this.zone = jsonObject.optString("zone");
        this.phoneNumber = jsonObject.optString("number");
    }
}
