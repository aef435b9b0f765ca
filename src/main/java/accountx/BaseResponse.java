/*
 * Base for server replies: reads the common error fields errno, errmsg and errdetail from a JSON
 * object that subclasses then parse further.
 */
package accountx;

import org.json.JSONObject;

public class BaseResponse extends JsonModel {

    // 错误异常码
    public int errno;
    // 错误异常码(字符串)
    public String errnoString;
    // 异常消息
    public String errorMsg;
    // 异常明细
    public JSONObject errorDetail;

    public BaseResponse() {
        // do nothing
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        errno = jsonObject.optInt("errno");
        // The same errno key is read twice: as an int (0 when absent or not numeric) and as its
        // string form.
        errnoString = jsonObject.optString("errno");
        errorMsg = jsonObject.optString("errmsg");
        errorDetail = jsonObject.optJSONObject("errdetail");
    }

}
