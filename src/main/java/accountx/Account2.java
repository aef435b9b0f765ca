package accountx;

import android.os.Bundle;

/**
 * A signed-in account as the host sees it: ids, the Q/T tokens and the profile extras
 * (TokenInfo.toLoginResult).
 */
public class Account2 {

    public String openId;
    public String qid;
    public String q;
    public String t;
    public boolean flag;
    public Bundle extras;

    public Account2(String openId, String qid, String q, String t, boolean flag, Bundle extras) {
        this.openId = openId;
        this.qid = qid;
        this.q = q;
        this.t = t;
        this.flag = flag;
        this.extras = extras;
    }
}
