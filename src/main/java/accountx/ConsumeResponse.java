/*
 * Server reply that adds consume, a boolean data flag, safemobile and the vt verify type to the
 * common error fields.
 */
package accountx;

import org.json.JSONObject;

public class ConsumeResponse extends BaseResponse {

    public int consume;
    public boolean data;
    public String safeMobile;
    public String verifyType;

    public ConsumeResponse() {
        // do nothing
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        // super parses the error fields first; the null check is repeated because super returns
        // silently on null.
        super.fromJson(jsonObject);
        if (jsonObject == null) {
            return;
        }
        consume = jsonObject.optInt("consume");
        data = jsonObject.optBoolean("data");
        safeMobile = jsonObject.optString("safemobile");
        verifyType = jsonObject.optString("vt");
    }

}
