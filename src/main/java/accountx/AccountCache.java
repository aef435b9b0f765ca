/*
 * Stores the package names of account service entries as a JSON array in the app's files directory
 * and reads them back into a map keyed by package name. Records are saved with only id and pkg,
 * because JSONObject.put with a null value removes the key. After a load, signature and version
 * are therefore empty strings.
 */
package accountx;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountCache {

    /**
     * A null list returns without touching the file, while an empty list writes "[]". An
     * IOException is ignored, and the stream is closed in finally either way.
     */
    public static final void saveAccounts(Context context, List<ServiceCache.ServiceEntry<AccountServiceInfo>> entries) {
        if (entries == null) {
            return;
        }
        List<SignedPackageInfo> signedPackages = new ArrayList<SignedPackageInfo>();
        for (int iEntry = 0; iEntry < entries.size(); iEntry++) {
            ServiceCache.ServiceEntry<AccountServiceInfo> entry = entries.get(iEntry);

            SignedPackageInfo signedInfo = new SignedPackageInfo();
            signedInfo.packageName = entry.service.packageName;
            // pkgHash is the package name's hashCode, the same id AccountBinder uses as appId.
            signedInfo.pkgHash = entry.service.packageName.hashCode();
            signedPackages.add(signedInfo);
        }
        // 序列化
        JSONArray objArray = new JSONArray();
        for (SignedPackageInfo info : signedPackages) {
            objArray.put(info.toJson());
        }
        // This file name must match the one loadAccounts reads.
        File acFile = new File(InUseMarkerFiles.getFilesDirPath(context) + "/E5236AA052F398D139F7A9BFE4457259.dat");
        FileOutputStream outStream = null;

        try {
            outStream = new FileOutputStream(acFile);
            outStream.write(objArray.toString().getBytes());
            outStream.flush();
        } catch (IOException e) {
        } finally {
            IoUtils.closeQuietly(outStream);
        }
    }

    // Moves the legacy file to the current name, then reads the stored entries
    public static final void loadAccounts(Context context, Map<String, SignedPackageInfo> packageMap) {
        // The legacy file is renamed only when the current file is missing, and it is deleted in
        // every case. After a successful rename that delete finds nothing.
        File old = new File(InUseMarkerFiles.getFilesDirPath(context)
                + "/qihoo360_accounts_cs_auth.dat");
        File acFile = new File(InUseMarkerFiles.getFilesDirPath(context)
                + "/E5236AA052F398D139F7A9BFE4457259.dat");
        try {
            if (old.exists() && !acFile.exists()) {
                old.renameTo(acFile);
            }
            old.delete();
        } catch (Exception e) {
        }
        if (!acFile.exists()) {
            return;
        }

        try {
            FileInputStream is = new FileInputStream(acFile);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String text = new String(buffer);
            JSONArray objArray = new JSONArray(text);
            // Entries are keyed by package name, so a later duplicate overwrites an earlier one. A
            // parse error stops the loop and keeps the entries already put into the map.
            for (int iObj = 0; iObj < objArray.length(); iObj++) {
                JSONObject jsonObject = objArray.optJSONObject(iObj);
                SignedPackageInfo info = SignedPackageInfo.fromJson(jsonObject);
                packageMap.put(info.packageName, info);
            }
        } catch (IOException e) {
        } catch (JSONException e) {
        }
    }
}
