/*
 * Stores the signed-in account in the private "accountx_info" shared preferences and rebuilds it
 * into an AccountState. loadState reads LOGON_ACCOUNT_STATE, checks the stored subscriber id
 * against the current SIM, and rebuilds the profile from plain keys, the DES-encrypted cookie
 * backup that holds the Q and T tokens, and the encrypted phone number and zone. saveState writes
 * the same keys back. LOGON_up_t holds the update time that AccountManagerImpl compares to decide
 * when to reload. clearStoredAccount removes the account keys and sets the state to 0.
 */
package accountx;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.browser.account.AccountApplication;

import java.util.Locale;

/**
 * desc: 帐号存储
 */
public class AccountStorage {

    /**
     * Every call first removes the stored password keys. A state of -1 (missing) or 0 gives an
     * empty state with time 0. Any other stored value, for example 2, is treated as signed in and
     * returned as state 1 when the profile can be rebuilt. If the SIM differs, a state of 0 with
     * no snapshot is written back, so later loads return early at the state check.
     */
    static synchronized AccountState loadState(Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        clearPassword(context, editor);
        int accountState = prefs.getInt("LOGON_ACCOUNT_STATE", -1);
        if ((accountState == -1) || (accountState == 0)) {
            return new AccountState(accountState, null, 0L);
        }
        long lastUpdateTime = getLastUpdateTime();
        if (isSameDevice(context, prefs)) {
            UserProfile profile = readProfile(prefs);
            if (profile != null) {
                AccountSnapshot snapshot = new AccountSnapshot(profile);
                snapshot.mobileBound = prefs.getBoolean("LOGON_mb", false);
                snapshot.valid = prefs.getBoolean("LOGON_vald", true);
                return new AccountState(1, snapshot, lastUpdateTime);
            }
            return new AccountState(0, null, lastUpdateTime);
        }
        AccountState logout = new AccountState(0, null, lastUpdateTime);
        saveState(context, logout);
        return logout;
    }

    /**
     * Returns null when openId or qid is empty, or when the cookie backup is invalid or cannot be
     * parsed. The other strings default to "". Phone number and zone are set only when their
     * encrypted keys exist.
     */
    private static UserProfile readProfile(SharedPreferences prefs) {
        UserProfile profile = new UserProfile();
        profile.openId = prefs.getString("LOGON_USER_NAME", "");
        if (TextUtils.isEmpty(profile.openId)) {
            return null;
        }
        profile.qid = prefs.getString("LOGON_USER_QID", "");
        if (TextUtils.isEmpty(profile.qid)) {
            return null;
        }
        String cookie = decodeBackup(prefs.getString("BACKUP_DATA1", ""));
        if (!isValidCookie(cookie)) {
            return null;
        }
        if (!parseCookie(cookie, profile)) {
            return null;
        }
        profile.username = prefs.getString("LOGON_USER_NAME_360", "");
        profile.nickname = prefs.getString("LOGON_USER_NICKNAME", "");
        profile.avatarUrl = prefs.getString("LOGON_USER_AVATAR", "");
        profile.platform = prefs.getString("LOGON_ACCOUNT_PLATFORM", "");
        String encMobile = prefs.getString("LOGON_USER_PN", "");
        if (!TextUtils.isEmpty(encMobile)) {
            profile.mobile = TeaCipher.decryptBase64String(encMobile, "LOGON_USER_PN");
        }
        String encZone = prefs.getString("LOGON_USER_PZ", "");
        if (!TextUtils.isEmpty(encZone)) {
            profile.secPhoneZone = TeaCipher.decryptBase64String(encZone, "LOGON_USER_PZ");
        }

        return profile;
    }


    /**
     * Removes every account key, including LOGON_up_t, so getLastUpdateTime then reads 0. commit
     * writes synchronously before the cache is dropped.
     */
    static void clearStoredAccount() {
        SharedPreferences prefs = getPrefs(AccountApplication.getInstance());
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("LOGON_USER_NAME");
        editor.remove("LOGON_USER_QID");
        editor.remove("LOGON_USER_NICKNAME");
        editor.remove("BACKUP_DATA1");
        editor.remove("LOGON_USER_NAME_360");
        editor.remove("BKP_LG_MS");
        editor.remove("LOGON_rqt");
        editor.remove("LOGON_rlqt");
        editor.remove("LOGON_mb");
        editor.remove("LOGON_vald");
        editor.remove("LOGON_USER_PZ");
        editor.remove("LOGON_USER_PN");
        editor.remove("LOGON_USER_AVATAR");
        editor.remove("LOGON_ACCOUNT_PLATFORM");
        editor.remove("LOGON_up_t");
        editor.putInt("LOGON_ACCOUNT_STATE", 0);
        editor.commit();
    }

    /**
     * The profile keys are written only when there is a snapshot. The state and update time are
     * always written. With no snapshot, earlier profile keys remain, but loadState ignores them
     * while the state is 0. commit writes synchronously.
     */
    static void saveState(Context context, AccountState state) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        AccountSnapshot snapshot = state.getSnapshot();
        if (snapshot != null) {
            UserProfile profile = snapshot.getProfile();
            editor.putString("LOGON_USER_NAME", profile.openId);
            editor.putString("LOGON_USER_QID", profile.qid);
            editor.putString("LOGON_USER_NICKNAME", profile.nickname);
            editor.putString("BACKUP_DATA1", encodeBackup(snapshot.getCookie()));
            editor.putString("LOGON_USER_NAME_360", profile.username);
            editor.putString("LOGON_USER_AVATAR", profile.avatarUrl);
            editor.putString("LOGON_ACCOUNT_PLATFORM", profile.platform);
            // The encrypted phone and zone keys are written only for non-empty values. Otherwise
            // any earlier stored value stays.
            if (!TextUtils.isEmpty(profile.mobile)) {
                editor.putString("LOGON_USER_PN", TeaCipher.encryptToBase64String(profile.mobile, "LOGON_USER_PN"));
            }
            if (!TextUtils.isEmpty(profile.secPhoneZone)) {
                editor.putString("LOGON_USER_PZ", TeaCipher.encryptToBase64String(profile.secPhoneZone, "LOGON_USER_PZ"));
            }

            String imsi = SimUtils.getSubscriberId(context);
            // Stores the current subscriber id so isSameDevice can compare against it on the next
            // load.
            editor.putString("BKP_LG_MS", imsi);


            editor.putLong("LOGON_rqt", System.currentTimeMillis());

            editor.putBoolean("LOGON_mb", snapshot.mobileBound);
            editor.putBoolean("LOGON_vald", snapshot.valid);
        }
        editor.putInt("LOGON_ACCOUNT_STATE", state.getState());
        editor.putLong("LOGON_up_t", state.getUpdateTime());
        editor.commit();
    }


    /**
     * Stored as state 1 with the current time, so the cache in AccountManagerImpl reloads. The new
     * snapshot carries the default flags: mobileBound false and valid true.
     */
    public static void saveProfile(Context context, UserProfile profile) {
        AccountSnapshot snapshot = new AccountSnapshot(profile);
        AccountState state = new AccountState(1, snapshot, System.currentTimeMillis());
        saveState(context, state);
    }


    /**
     * Commits on its own. loadState takes a fresh editor only for this call.
     */
    private static void clearPassword(Context context, SharedPreferences.Editor editor) {
        editor.remove("LOGON_PASSWORD");
        editor.remove("BKP_LG_WD");
        editor.commit();
    }

    /**
     * An unreadable (empty) current subscriber id counts as the same device. Example: stored A
     * with current empty gives true. Stored A with current B gives false.
     */
    static boolean isSameDevice(Context context, SharedPreferences prefs) {
        String storedImsi = prefs.getString("BKP_LG_MS", "");
        String currentImsi = SimUtils.getSubscriberId(context);
        return (TextUtils.isEmpty(currentImsi)) || TextUtils.equals(storedImsi, currentImsi);
    }

    /**
     * The check is case-insensitive. Example: "Q=deleted; T=x;" is rejected. Both q= and t= must
     * be present.
     */
    private static boolean isValidCookie(String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            return false;
        }
        cookie = cookie.toLowerCase(Locale.ENGLISH);
        return !cookie.contains("q=deleted") && (!cookie.contains("t=deleted") && cookie.contains("q="))
                && cookie.contains("t=");
    }

    /**
     * Matches "Q=" and "T=" with case, and takes each token up to the next ';'. An empty token
     * (';' right after the equals sign) fails. Example: "Q=abc; T=xyz;" gives qToken abc, leaves "
     * T=xyz;", and then gives tToken xyz. A lowercase "q=" passes isValidCookie but fails here.
     */
    private static boolean parseCookie(String cookie, UserProfile profile) {
        int pos = cookie.indexOf("Q=");
        if (pos < 0) {
            return false;
        }
        cookie = cookie.substring(pos + 2);
        pos = cookie.indexOf(";");
        if (pos <= 0) {
            return false;
        }
        profile.qToken = cookie.substring(0, pos);
        cookie = cookie.substring(pos + 1);
        int posT = cookie.indexOf("T=");
        if (posT < 0) {
            return false;
        }
        cookie = cookie.substring(posT + 2);
        pos = cookie.indexOf(";");
        if (pos <= 0) {
            return false;
        }
        profile.tToken = cookie.substring(0, pos);
        return true;
    }


    /**
     * Reads 0 when the key is missing, for example after clearStoredAccount.
     */
    static long getLastUpdateTime() {
        SharedPreferences prefs = getPrefs(AccountApplication.getInstance());
        return prefs.getLong("LOGON_up_t", 0L);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("accountx_info", Context.MODE_PRIVATE);
    }

    /**
     * Base64-decodes and then DES-decrypts with the key from DesCipher. Empty input gives "",
     * which then fails isValidCookie.
     */
    private static String decodeBackup(String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }

        byte[] data = Base64.decode(src, Base64.DEFAULT);
        byte[] dec = DesCipher.desDecrypt(data, DesCipher.getSecretKey().getBytes(), false);
        return new String(dec);
    }

    /**
     * The reverse of decodeBackup: DES-encrypts and then Base64-encodes. Empty input gives null.
     */
    private static String encodeBackup(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        byte[] enc = DesCipher.desEncrypt(src.getBytes(), DesCipher.getSecretKey().getBytes(), false);
        byte[] data = Base64.encode(enc, Base64.DEFAULT);
        return new String(data);
    }



}
