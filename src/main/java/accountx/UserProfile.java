/*
 * A plain serializable holder of a user's ids, Q and T tokens, names and contact fields, passed
 * between activities as an Intent extra.
 */
package accountx;

import java.io.Serializable;

/**
 * The logged-in user as the login sheet hands it back (extra "data" of its result) and as the
 * account API keeps it: copied field by field from a TokenInfo.
 */
public class UserProfile implements Serializable {
    /**
     * Fixed, so serialized copies stay readable when fields are added; removing a field or
     * changing its type can still break them.
     */
    private static final long serialVersionUID = 1L;

    public String openId;
    public String qid;
    public String qToken;
    public String tToken;
    public String username;
    public String nickname;
    public String avatarUrl;
    public String loginEmail;
    public String mobile;
    public String secMobile;
    public String secPhoneZone;
    public String platform;
    public String secEmail;
}
