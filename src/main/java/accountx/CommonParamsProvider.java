/*
 * Fills a parameter map with device and host identifiers fetched from the host, each under a fixed
 * key. A null map is replaced with a new one. A map that is passed in is modified in place and
 * returned, so callers see the added entries in their own map.
 */
package accountx;

import android.text.TextUtils;

import com.qihoo.browser.Common;

import java.util.HashMap;
import java.util.Map;

public class CommonParamsProvider implements ParamsBuilder {
    public static final ParamsBuilder INSTANCE = new CommonParamsProvider();
    @Override
    public Map<String, String> buildParams(Map<String, String> extendedData) {
        if (extendedData == null) {
            extendedData = new HashMap<String, String>();
        }
        // Only the first key is checked, so a map that already carries it gets none of the other
        // seven filled.
        if (!extendedData.containsKey("shouji-cm-5wV4")) {
            String verifyId = Common.getHost().getVerifyId();
            String oaid = Common.getHost().getOAID();
            String androidId = Analytics.getInstance().getAndroidId();
            // Both the raw Android ID and its MD5 hex are sent; a null ID gives empty strings for
            // both, and a null result from hashing also becomes an empty string below.
            String androidIdMd5 = null;
            if (androidId == null) {
                androidIdMd5 = "";
            } else {
                androidIdMd5 = Md5Util.md5(androidId);
            }
            String uuid = Common.getHost().getUUID();
            String hostVersion = Common.getHost().getHostVersionName();
            String bid = Common.getHost().getBid();
            String channel = Common.getHost().getChannel();
            extendedData.put("shouji-cm-5wV4", verifyId == null ? "" : verifyId);
            extendedData.put("shouji-cm-3M7y", oaid == null ? "" : oaid);
            extendedData.put("shouji-cm-43De", androidId == null ? "" : androidId);
            extendedData.put("shouji-cm-9Bu7", androidIdMd5 == null ? "" : androidIdMd5);
            extendedData.put("shouji-cm-Gj73", uuid == null ? "" : uuid);
            extendedData.put("shouji-cm-z8M4", hostVersion == null ? "" : hostVersion);
            extendedData.put("shouji-cm-aOPn", bid == null ? "" : bid);
            extendedData.put("shouji-cm-QmNP", channel == null ? "" : channel);
        }

        // Runs even when the block above was skipped, so an empty UUID entry is refilled whenever
        // the host now has one.
        if (TextUtils.isEmpty(extendedData.get("shouji-cm-Gj73")) && Common.getHost().getUUID() != null){
            extendedData.put("shouji-cm-Gj73", Common.getHost().getUUID());
        }

        return extendedData;
    }
}
