/*
 * Prepares one encrypted account request at a time. addCommonParams must run before signParams and
 * decrypt, because it picks the DES key that both the crypt_key param and reply decryption use.
 * The key lives in this instance, and each addCommonParams call replaces it.
 */
package accountx;

import android.content.Context;
import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.Map;

/**
 * Address, common params, signature and reply decryption of one account request. Each request
 * carries a fresh DES key, RSA-encrypted with the server key that RsaKeyHolder holds; the server
 * encrypts its JSON reply with it (DesCipher2). Plain JSON replies (errors found before the key is
 * read, such as the RSA error) come back as they are.
 */
public class UrlBuilder {

    /**
     * 62 letters and digits, so the 8-character key drawn from them has 62^8, about 2.2 × 10^14,
     * possible values.
     */
    private static final String KEY_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private final AccountConfig config;
    private final RsaKeyHolder keyHolder = new RsaKeyHolder();
    private String desKey;

    public UrlBuilder(AccountConfig config) {
        this.config = config;
    }

    public URI buildUri() throws URISyntaxException {
        return new URI(ServerAddress.resolve("https://" + config.getHost() + "/request"));
    }

    /**
     * The host's extra params for the action come last, so they may replace a common one.
     */
    public void addCommonParams(Context context, String action, Map<String, String> params) {
        SecureRandom random = new SecureRandom();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        desKey = key.toString();
        // Refreshed before encryption so crypt_key is built with the current server public key.
        keyHolder.refreshKey(context);
        params.put("method", action);
        params.put("from", config.getAppKey());
        params.put("v", "3.1.0");
        params.put("lang", AccountConfig.language);
        // Only the RSA-encrypted form of the key is sent; the plain key stays in desKey for
        // decrypt.
        params.put("crypt_key", RsaCrypto.encryptWithPublicKey(desKey, keyHolder.getPubKey()));
        HeaderProvider provider = config.getHeaderProvider();
        Map<String, String> extras = provider != null ? provider.getExtraParams(action) : null;
        if (extras != null) {
            params.putAll(extras);
        }
    }

    public Map<String, String> signParams(Map<String, String> params) {
        // Computed before sig itself is put. Call it after addCommonParams and any
        // request-specific params so the signature covers them.
        params.put("sig", SignatureUtil.sign(params, config.getAppSecret()));
        return params;
    }

    public String decrypt(Context context, String body) {
        // Empty bodies, bodies starting with '{' and replies arriving before any key exists pass
        // through unchanged; anything else is taken as DES ciphertext under the latest key.
        if (TextUtils.isEmpty(body) || body.startsWith("{") || desKey == null) {
            return body;
        }
        return DesCipher2.decrypt(body, desKey);
    }
}
