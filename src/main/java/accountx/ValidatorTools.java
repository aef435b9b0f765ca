/*
 * Tracks a validator record per package for callers arriving over Binder, and decides whether a
 * calling package may proceed. Records load from a JSON array file in the files directory at
 * construction and change through authorize and setValidator. They are written back only when save
 * runs. authorize runs signature verification and reports through the callback, while requireAuth
 * checks the stored record and throws SecurityException on failure. Both accept the own process or
 * own package at once, and both reject a package name that the calling uid does not own.
 */
package accountx;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ValidatorTools {
    private final String tag = "SSO.ValidatorTools";
    /**
     * Changes here stay in memory and are lost unless save is called.
     */
    private final Map<String, ValidatorInfo> validators;
    private Context context;
    private String fileName;

    public ValidatorTools(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
        validators = loadValidators(this.context);
    }

    /**
     * Missing fields default to 0 or an empty string through the opt accessors. An entry marked
     * rejected becomes a placeholder, and its other fields are dropped. A repeated pkg overwrites
     * the earlier entry.
     */
    private void parseEntry(Map<String, ValidatorInfo> map, JSONObject json) {
        int id = json.optInt("id");
        String pkg = json.optString("pkg");
        int flags = json.optInt("flag");
        int codeNversion = json.optInt("values");
        String signature = json.optString("body");
        map.put(pkg, json.optBoolean("rejected") ? ValidatorInfo.fromPackage(pkg)
                : new ValidatorInfo(id, flags, codeNversion, signature));
    }

    private final HashMap<String, ValidatorInfo> loadValidators(Context context) {
        final HashMap<String, ValidatorInfo> map = new HashMap<>();
        // A null or empty fileName turns off persistence, giving an empty map.
        if (!TextUtils.isEmpty(fileName)) {
            File validatorCacheFile = new File(
                    InUseMarkerFiles.getFilesDirPath(context) + "/" + fileName);
            if (!validatorCacheFile.exists()) {
                return map;
            }
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(validatorCacheFile);
                byte[] bytes = new byte[fis.available()];
                fis.read(bytes);
                // Decodes the file with the platform default charset and parses it as one JSON
                // array.
                String content = new String(bytes);
                JSONArray entries = new JSONArray(content);
                for (int i = 0; i < entries.length(); i++) {
                    parseEntry(map, entries.getJSONObject(i));
                }
            } catch (IOException | JSONException e) {
                // ignore
            } finally {
                // After a parse error, the entries parsed before the bad one stay in the map.
                IoUtils.closeQuietly(fis);
            }
        }
        return map;
    }

    public ValidatorInfo getValidator(String callingPackage) {
        return validators.get(callingPackage);
    }

    /**
     * Rewrites the whole file with every record, including placeholders, using the same keys that
     * parseEntry reads.
     */
    public final void save(Context context) {
        if (!TextUtils.isEmpty(fileName)) {
            Iterator<String> it = validators.keySet().iterator();
            JSONArray jArray = new JSONArray();
            while (it.hasNext()) {
                String pkg = it.next();
                ValidatorInfo info = validators.get(pkg);
                JSONObject item = new JSONObject();
                try {
                    item.put("pkg", pkg);
                    item.put("id", info.getId());
                    item.put("flag", info.getFlags());
                    item.put("values", info.getValues());
                    item.put("body", info.getBody());
                    item.put("rejected", info.isFromPackage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A failed put still appends the partly filled object.
                jArray.put(item);
            }
            File cacheFile = new File(
                    InUseMarkerFiles.getFilesDirPath(context) + "/" + fileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(cacheFile);
                // Overwrites any earlier file, and write errors are dropped without notice.
                fos.write(jArray.toString().getBytes());
                fos.flush();
            } catch (IOException e) {
                // ignore
            } finally {
                IoUtils.closeQuietly(fos);
            }
        }
    }

    /**
     * Reports every outcome through the callback and never throws for a rejected package. With a
     * null callback, the result cannot be observed.
     */
    public void authorize(Context context, String callingPackage,
            PackageManager manager, ValidateCallback cb) throws RemoteException {
        int callingUid = Binder.getCallingUid();
        // Outside a Binder transaction getCallingUid returns the own uid, so local calls succeed
        // at once.
        if (Process.myUid() == callingUid) {
            if (cb != null) {
                cb.onSuccess(null);
            }
            return;
        }
        if (!isCallingPackage(callingPackage, manager)) {
            if (cb != null) {
                cb.onError(10002, 20008, null);
            }
            return;
        }
        if (context.getPackageName().equals(callingPackage)) {
            if (cb != null) {
                cb.onSuccess(null);
            }
            return;
        }

        // A failed verification stores a placeholder, so later requireAuth calls for this package
        // throw until the record is replaced.
        final SignatureVerifier signatureVerifier = new SignatureVerifier(callingPackage);
        if (!signatureVerifier.verify(context)) {
            ValidatorInfo localValidator = ValidatorInfo.fromPackage(callingPackage);
            validators.put(callingPackage, localValidator);
            if (cb != null) {
                cb.onError(10002, 20008, Integer.toString(20019));
            }
            return;
        }

        if (cb != null) {
            // authorize does not store the verified info. Only setValidator puts it into the map
            // that requireAuth reads.
            cb.onValidated(signatureVerifier.getInfo());
        }
    }

    public void setValidator(String callingPackage, ValidatorInfo validator) {
        validators.put(callingPackage, validator);
    }

    /**
     * True only when the name is non-empty and appears among the packages listed for the Binder
     * calling uid. A lookup error or a null list gives false.
     */
    public final boolean isCallingPackage(String callingPackage, PackageManager packageManager) {
        if (TextUtils.isEmpty(callingPackage)) {
            return false;
        }

        int uid = Binder.getCallingUid();
        String[] pkgs = null;
        try {
            pkgs = packageManager.getPackagesForUid(uid);
        } catch (Exception e) {
            // ignore
        }

        if (pkgs != null && pkgs.length > 0) {
            for (int i = 0; i < pkgs.length; ++i) {
                if (callingPackage.equals(pkgs[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true or throws; it never returns false.
     */
    public final boolean requireAuth(Context context, String callingPackage,
            PackageManager manager, ValidateCallback cb) throws RemoteException {
        int callingUid = Binder.getCallingUid();
        if (Process.myUid() == callingUid) {
            return true;
        }
        if (!isCallingPackage(callingPackage, manager)) {
            if (cb != null) {
                cb.onError(10002, 20008, null);
            }
            throw new SecurityException("Invalid package.");
        }

        if (context.getPackageName().equals(callingPackage)) {
            return true;
        }

        // A missing record and a placeholder record report the same callback codes but throw with
        // different messages.
        ValidatorInfo validator = validators.get(callingPackage);
        if (validator == null) {
            if (cb != null) {
                cb.onError(10002, 20007, null);
            }
            throw new SecurityException("Need auth client.");
        } else if (validator.isFromPackage()) {
            if (cb != null) {
                cb.onError(10002, 20007, null);
            }
            throw new SecurityException("Permission Deny: Invalid client app");
        }
        // A genuine stored record is passed to the callback before access is granted.
        if (cb != null) {
            cb.onValidated(validator);
        }
        return true;
    }
}
