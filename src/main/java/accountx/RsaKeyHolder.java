/*
 * Keeps the current RSA public key string, persisted in SharedPreferences and checked by loading
 * it with RsaCrypto. saveKey decrypts a server-sent key with the built-in backup key and stores
 * it, while refreshKey reloads the stored key. Whatever the source, a key that fails to load is
 * replaced by the built-in default, and all updates run under a lock on this object.
 */
package accountx;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Rsa公钥管理
 *
 */
public class RsaKeyHolder {

    public final String prefsName = "qihoo360_accounts_httprsapubkey";
    /**
     * MODE_MULTI_PROCESS lets writes from another process be seen when the preferences are fetched
     * again.
     */
    private final int prefsMode = Context.MODE_MULTI_PROCESS;
    private final String defaultPubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC9oNZHDXyGxNNfBhfk/+WAtjVE\nT1sLWQraDBLHd0821Ow4yp6p+zvHB6yXSUEt2/lLVW7Q0/RVHuxnwtg6cKYdDInq\nMznSLIKjXPkd6Dfft8nz8vkOdSUlzQtE3T4dvaagbH76lBGB2wuLNOV0D2UcUyvR\nu2puKtYjgDNm/O0apQIDAQAB";
    private String pubKey = defaultPubKey;
    static final String backupPubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDiKuGw2IE5j4YwRw4RiISWwM1K\n" +
            "eRCl8aGI92Hm7/pVhUPx0gulQ1GO6BjYT7RWRJ49heTDVQoU26pjGvVOWxTNc7GO\n" +
            "sf/g62hOUrPEWo7skr39/iaWq67SaTRgvJWMnHuFVkdSen3w7vEmS6vogoc1cVbX\n" +
            "9z38vY0sF2bERTUovQIDAQAB";

    // 更新并校验公钥，无效时回退到默认公钥
    private void storeKey(Context context, String newKey) {
        synchronized (this) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, prefsMode);
            // With no stored key the lookup gives an empty string, which below leads to the
            // built-in default.
            String lastKey = prefs.getString("key", "");
            if (!TextUtils.isEmpty(newKey)) {
                pubKey = newKey;
                // The new key is written with a synchronous commit before the load check below
                // runs.
                prefs.edit().putString("key", pubKey).commit();
            } else {
                if (TextUtils.isEmpty(lastKey)) {
                    pubKey = defaultPubKey;
                } else {
                    pubKey = lastKey;
                }
            }
            try {
                // Only whether loading succeeds matters; the parsed key object is not kept.
                RsaCrypto.loadPublicKey("RSA", pubKey);
            } catch (Exception e) {
                pubKey = defaultPubKey;
            }
        }
    }

    public String getPubKey() {
        return pubKey;
    }

    // 刷新公钥
    public void refreshKey(Context ctx) {
        // An empty key makes storeKey reuse the stored key, or the default when none is stored.
        storeKey(ctx, "");
    }

    // 保存公钥
    public void saveKey(Context ctx, String encryptedString) {
        // The payload is decrypted with backupPubKey; an empty result then behaves like
        // refreshKey.
        String key = RsaCrypto.decryptWithPublicKey(encryptedString, backupPubKey);
        storeKey(ctx, key);
    }
}
