/*
 * Holds one account and converts it between a Parcel, a JSONObject and a copy. The Parcel layout
 * is the one AccountManager2 puts on the wire, so writeToParcel and CREATOR must keep the same
 * field order. equals and hashCode compare username, qid, both tokens and the extras, which are
 * turned into sorted text so that key order does not matter. The extras also feed getPlatform and
 * getSecMobile, and getAccountType classifies the user name by its form.
 */
package accountx;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Objects;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in account as the host and the account service see it: the account name, the qid, the
 * Q/T tokens and the profile extras (TokenInfo.toLoginResult). Two accounts are equal when all of
 * these are; flag (set per caller by the service's getAccounts) is left out, so a hash sent in
 * ACCOUNTS_UPDATED matches the account read back in another process.
 */
public class Account2 implements Parcelable {

    public String username;
    public String qid;
    public String q;
    public String t;
    public boolean flag;
    /**
     * Every reader here uses getString, so a non-string value put into extras comes out as null.
     */
    public Bundle extras;

    /**
     * The references are stored as given; the extras Bundle is not copied and stays shared with
     * the caller.
     */
    public Account2(String username, String qid, String q, String t, boolean flag, Bundle extras) {
        this.username = username;
        this.qid = qid;
        this.q = q;
        this.t = t;
        this.flag = flag;
        this.extras = extras;
    }

    public Account2(Account2 other) {
        // new Bundle(Bundle) is a shallow copy. Keys put into the copy's extras leave the original
        // alone, but mutable values inside are still shared.
        this(other.username, other.qid, other.q, other.t, other.flag,
                other.extras == null ? null : new Bundle(other.extras));
    }

    public Account2(JSONObject json) {
        // optString returns "" for a missing key. A null field that toJson left out therefore
        // comes back as "", and equals does not treat "" as equal to null. flag always starts
        // false.
        this(json.optString("username"), json.optString("qid"), json.optString("q"),
                json.optString("t"), false, null);
        JSONObject ext = json.optJSONObject("extras");
        if (ext != null) {
            extras = new Bundle();
            Iterator<String> keys = ext.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Any JSON value is stored as its string form, for example the number 7 becomes
                // "7".
                extras.putString(key, ext.optString(key));
            }
        }
    }

    /**
     * flag is never written, and extras is written only when it is non-null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("qid", qid);
            json.put("q", q);
            json.put("t", t);
            if (extras != null) {
                JSONObject ext = new JSONObject();
                for (String key : extras.keySet()) {
                    ext.put(key, extras.getString(key));
                }
                json.put("extras", ext);
            }
        } catch (JSONException e) {
        }
        // If a JSONException is thrown, the object holds only the fields that were put before it.
        return json;
    }

    private String extra(String key) {
        return extras == null ? null : extras.getString(key);
    }

    /** The login platform (key_plantform); an account without one is the account system's own. */
    public String getPlatform() {
        String platform = extra("key_plantform");
        // A missing or empty key_plantform gives "default_360".
        return TextUtils.isEmpty(platform) ? "default_360" : platform;
    }

    public String getSecMobile() {
        return extra("key_secmobile");
    }

    /** What the account name is: 1 a mobile number, 2 an e-mail address, 3 a user name. */
    public int getAccountType() {
        // The "@" check comes first, so "13800000000@x" gives 2.
        if (username != null && username.contains("@")) {
            return 2;
        }
        // The whole name must match: "+8613800000000" gives 1, while "1234" (only four digits) and
        // a null name give 3.
        if (username != null && username.matches("\\+?\\d{5,}")) {
            return 1;
        }
        return 3;
    }

    /** True when newer is the same account (qid) with other names, tokens or profile. */
    public boolean isUpdatedFrom(Account2 newer) {
        // Two null qids count as the same account. flag plays no part, because equals ignores it.
        return newer != null && TextUtils.equals(qid, newer.qid) && !equals(newer);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Account2)) {
            return false;
        }
        Account2 a = (Account2) o;
        // TextUtils.equals is null-safe, so two null usernames are equal.
        return TextUtils.equals(username, a.username) && TextUtils.equals(qid, a.qid)
                && TextUtils.equals(q, a.q) && TextUtils.equals(t, a.t)
                && extrasText().equals(a.extrasText());
    }

    @Override
    public int hashCode() {
        // The hash is built from the same five values equals compares, so equal accounts hash
        // alike.
        return Objects.hash(username, qid, q, t, extrasText());
    }

    // The extras as sorted "key=value" text, so equality and hash do not depend on order.
    private String extrasText() {
        // A null Bundle and an empty Bundle give the same text, so they compare equal.
        if (extras == null || extras.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // TreeSet sorts the keys: {b=2, a=1} gives "a=1\nb=2\n".
        for (String key : new TreeSet<>(extras.keySet())) {
            sb.append(key).append('=').append(extras.getString(key)).append('\n');
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (four strings, flag as an int, then the Bundle) must match the reads in
        // createFromParcel.
        dest.writeString(username);
        dest.writeString(qid);
        dest.writeString(q);
        dest.writeString(t);
        dest.writeInt(flag ? 1 : 0);
        dest.writeBundle(extras);
    }

    public static final Parcelable.Creator<Account2> CREATOR = new Parcelable.Creator<Account2>() {
        @Override
        public Account2 createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads happen in the order they were
            // written. The class loader lets the Bundle unparcel its values.
            return new Account2(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readInt() != 0, in.readBundle(Account2.class.getClassLoader()));
        }

        @Override
        public Account2[] newArray(int size) {
            return new Account2[size];
        }
    };
}
