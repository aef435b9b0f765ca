/*
 * Stores each Account2 as an encrypted JSON string in a multi-process SharedPreferences file,
 * keyed by the account's qid. save serializes the account with toJson, encrypts it with CryptoUtil
 * under SdkContext.key and Base64-encodes it. loadAll reverses that, skipping entries that fail to
 * decrypt or parse. loadAll first migrates any legacy preferences file into the current one, and
 * both save and loadAll call SdkContext.initKey before using the key. remove and contains only
 * need the qid.
 */
package accountx;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 可以用同一个accountstore，但是使用不同的名字。
 */
public class SharedPrefsAccountStore implements AccountStore {

    /**
     * Current preferences file name. setPrefsName changes it for later calls on this instance, so
     * one class can serve separate stores.
     */
    private String mPrefsName = "BA4BD3CB7506DC106341A9BC3F1086F3";

    /**
     * Legacy file name. migrateLegacy copies its entries over, then clears and deletes it.
     */
    private String mOldPrefsName = "qihoo360_accounts_local";


    @Override
    public void save(Context context, Account2 acc) {
        SdkContext.initKey(context);
        if (acc == null) {
            return;
        }
        // Without a qid there is no preference key, so such accounts are skipped silently.
        if (TextUtils.isEmpty(acc.qid)) {
            return;
        }

        JSONObject json = acc.toJson();
        if (json == null) {
            return;
        }
        String serialized = json.toString();
        if (TextUtils.isEmpty(serialized)) {
            return;
        }

        String encryptValue = serialized;
        try {
            // Base64 flags here must match the ones loadAll decodes with.
            encryptValue = Base64.encodeToString(CryptoUtil.encrypt(SdkContext.key, serialized), Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(encryptValue)) {
            return;
        }

        // commit writes synchronously. A second save with the same qid overwrites the earlier
        // entry.
        context.getSharedPreferences(mPrefsName,
                Context.MODE_MULTI_PROCESS).edit().putString(acc.qid, encryptValue).commit();
    }

    /**
     * 默认BA4BD3CB7506DC106341A9BC3F1086F3
     * 
     * @param name
     *            如果不调用此方法，默认使用 BA4BD3CB7506DC106341A9BC3F1086F3
     */
    public void setPrefsName(String name) {
        this.mPrefsName = name;
    }

    @Override
    public Account2[] loadAll(Context context) {

        // Migration runs first so that legacy accounts appear in this same load.
        migrateLegacy(context);

        SdkContext.initKey(context);

        // MODE_MULTI_PROCESS makes getSharedPreferences reload the file when another process has
        // changed it.
        Map<String, ?> map = context.getSharedPreferences(
                mPrefsName, Context.MODE_MULTI_PROCESS).getAll();
        if (map == null) {
            return null;
        }

        Set<String> keys = map.keySet();
        if (keys == null) {
            return null;
        }

        ArrayList<Account2> list = new ArrayList<Account2>();

        Iterator<String> iter = keys.iterator();

        while (iter.hasNext()) {

            // The qid keys are not used here, because each account is rebuilt from its own JSON.
            String jsonStr = map.get(iter.next()).toString();

            if (TextUtils.isEmpty(jsonStr)) {
                continue;
            }

            String decryptValue = null;
            try {
                // A value that fails decryption is logged and skipped rather than stopping the
                // whole load.
                decryptValue = CryptoUtil.decrypt(SdkContext.key,
                        Base64.decode(jsonStr, Base64.NO_PADDING | Base64.NO_WRAP));
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(decryptValue)) {
                continue;
            }

            // Any parse or constructor failure drops only that entry.
            try {
                JSONObject json = new JSONObject(decryptValue);
                list.add(new Account2(json));
            } catch (Throwable he) {
            }
        }

        // When no account is readable, the method returns null rather than an empty array, so
        // callers must check for null.
        if (list.size() <= 0) {
            return null;
        }

        Account2[] loaded = new Account2[list.size()];
        list.toArray(loaded);

        return loaded;

    }

    /**
     * 迁移老版本名称的帐户
     * 
     * @param context
     *            上下文对象
     */
    public void migrateLegacy(Context context) {
        // The legacy XML path is built by hand under the app data directory. If the file is
        // absent, nothing is migrated.
        String path = context.getFilesDir().getParent() + "/shared_prefs/" + mOldPrefsName
                + ".xml";
        File oldPrefsFile = new File(path);
        if (!oldPrefsFile.exists()) {
            return;
        }

        SharedPreferences oldSp = context.getSharedPreferences(mOldPrefsName,
                Context.MODE_MULTI_PROCESS);

        Map<String, ?> oldMap = oldSp.getAll();
        if (oldMap != null) {
            Set<String> oldKeyset = oldMap.keySet();
            if (oldKeyset != null) {
                SharedPreferences.Editor edit = context.getSharedPreferences(mPrefsName, Context.MODE_MULTI_PROCESS)
                        .edit();
                Iterator<String> iter = oldKeyset.iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // Entries are copied verbatim, without re-encryption, and overwrite any entry
                    // with the same key in the current file.
                    String value = oldMap.get(key).toString();
                    edit.putString(key, value);
                }
                edit.commit();
            }
        }
        // The legacy data is cleared before the delete, so it is emptied even if delete fails.
        // Once the file is gone, the loadAll calls that run this migration return early.
        oldSp.edit().clear().commit();
        try {
            oldPrefsFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void remove(Context context, Account2 acc) {
        if (acc == null) {
            return;
        }
        if (TextUtils.isEmpty(acc.qid)) {
            return;
        }

        // Removing a qid that is not stored is a no-op.
        context.getSharedPreferences(mPrefsName,
                Context.MODE_MULTI_PROCESS).edit().remove(acc.qid).commit();
    }

    @Override
    public boolean contains(Context context, Account2 acc) {
        if (acc == null) {
            return false;
        }
        // Checks only that the qid key exists, not that its value can be decrypted.
        return context.getSharedPreferences(mPrefsName,
                Context.MODE_MULTI_PROCESS).contains(acc.qid);
    }

}
