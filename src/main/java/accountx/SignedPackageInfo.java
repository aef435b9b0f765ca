/*
 * Plain record of a package's name, hash id, version and signature, mapped to and from the JSON
 * keys id, pkg, sig and ver.
 */
package accountx;

import org.json.JSONException;
import org.json.JSONObject;

public final class SignedPackageInfo {
    public int pkgHash;
    public String packageName;
    public String version;
    public String signature;

    public SignedPackageInfo() {
    }

    /**
     * The opt getters give 0 or "" for missing keys instead of throwing.
     */
    public static SignedPackageInfo fromJson(JSONObject json) {
        SignedPackageInfo create = new SignedPackageInfo();
        create.pkgHash = json.optInt("id");
        create.packageName = json.optString("pkg");
        create.signature = json.optString("sig");
        create.version = json.optString("ver");
        return create;
    }

    /**
     * Null fields are left out, since put with a null value removes the key.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", this.pkgHash);
            jsonObject.put("sig", this.signature);
            jsonObject.put("pkg", this.packageName);
            jsonObject.put("ver", this.version);
        } catch (JSONException e) {
        }
        return jsonObject;
    }
}
