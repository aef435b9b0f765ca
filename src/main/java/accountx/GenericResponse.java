/*
 * Server reply whose data field is read as one of several kinds chosen by a ResponseTemplate: a
 * JSON object, a boolean, a string or an int. It also reads consume, and carries headers and extra
 * params that callers set separately rather than from the JSON.
 */
package accountx;

import java.util.Map;

import org.json.JSONObject;

public class GenericResponse extends BaseResponse {

    private Map<String, String> headers;
    private AccountApi.ResponseTemplate type;
    private String stringValue;
    private boolean boolValue;
    private JSONObject jsonValue;
    private int intValue;
    private Map<String, String> extraParams;
    int consume;
    /**
     * Key of the payload field; setDataKey can change it before fromJson runs.
     */
    private String dataKey = "data";

    public GenericResponse() {
        // With no template given, the payload is read as a JSON object.
        type = AccountApi.ResponseTemplate.RESPONSE_JSONOBJECT;
    }

    public GenericResponse(AccountApi.ResponseTemplate type) {
        this.type = type;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        if (jsonObject == null) {
            return;
        }
        consume = jsonObject.optInt("consume");
        // Only the value matching type is filled; the other three keep their defaults.
        switch (type) {
            case RESPONSE_JSONOBJECT:
                jsonValue = jsonObject.optJSONObject(dataKey);
                break;
            case RESPONSE_BOOL:
                boolValue = jsonObject.optBoolean(dataKey);
                break;
            case RESPONSE_STRING:
                stringValue = jsonObject.optString(dataKey);
                break;
            case RESPONSE_INT:
                intValue = jsonObject.optInt(dataKey);
                break;
        }
    }

    public void setDataKey(String dataKey) {
        // A null key is ignored, so dataKey keeps its previous value.
        if (dataKey != null) {
            this.dataKey = dataKey;
        }
    }

    public void setExtraParams(Map<String, String> params) {
        extraParams = params;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public JSONObject getJsonValue() {
        return jsonValue;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
