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
        // this.data is set by super.fromJson; if it is null every field stays null, otherwise a
        // missing key reads as an empty string through optString.
        if (this.data == null) {
            return;
        }
        this.nickname = this.data.optString("nickname");
        this.mobile = this.data.optString("mobile");
        this.bindUid = this.data.optString("binduid");
        this.bindQid = this.data.optString("bindqid");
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
