package accountx;

import org.json.JSONObject;

public class AccountInfoResult extends GenericResponse
{

    private String nickname;
    private String mobile;
    private String bindUid;
    private String bindQid;

    /**
     * Reads nickname, mobile, binduid and bindqid from the data object.
     */
    @Override
    public void fromJson(JSONObject data)
    {
        super.fromJson(data);
        // The data object is read by super.fromJson; if it is null every field stays null,
        // otherwise a missing key reads as an empty string through optString.
        JSONObject values = getJsonValue();
        if (values == null) {
            return;
        }
        this.nickname = values.optString("nickname");
        this.mobile = values.optString("mobile");
        this.bindUid = values.optString("binduid");
        this.bindQid = values.optString("bindqid");
    }

    public String getNickname()
    {
        return nickname;
    }

    public String getMobile()
    {
        return mobile;
    }

    public String getBindUid()
    {
        return bindUid;
    }

    public String getBindQid()
    {
        return bindQid;
    }
}
