/*
 * Encrypts and decrypts byte arrays with DES through the JCE, and can first hash the caller's key
 * with MD5 so a key of any length can be used. Both directions build the key the same way, and
 * both report every failure as null rather than throwing.
 */
package accountx;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
    public static String getSecretKey() {
        return "DES_KEY_PLACEHOLDER";
    }

    /**
     * Returns the 16-byte MD5 digest, or null (after printing the trace) when the platform has no
     * MD5.
     */
    public static byte[] md5(byte[] raw) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (digest != null) {
            digest.update(raw);
            return digest.digest();
        }
        return null;
    }

    /**
     * With needMd5 false the key needs at least 8 bytes for DESKeySpec, which uses only the first
     * 8; a shorter key throws, the exception is swallowed, and null is returned, as it is for null
     * input.
     */
    public static byte[] desEncrypt(byte[] clear, byte[] key, boolean needMd5) {
        if (clear == null || key == null) {
            return null;
        }
        try {
            SecureRandom sr = new SecureRandom();
            byte[] rawKey;
            // The 16-byte digest always gives DESKeySpec enough key bytes.
            if (needMd5) {
                rawKey = md5(key);
            } else {
                rawKey = key;
            }
            DESKeySpec dks = new DESKeySpec(rawKey);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, sr);
            return cipher.doFinal(clear);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Needs the same key and needMd5 flag used to encrypt; a mismatched key or damaged data makes
     * doFinal throw, which is printed and turned into null.
     */
    public static byte[] desDecrypt(byte[] bytes, byte[] key, boolean needMd5) {
        if (bytes == null || key == null) {
            return null;
        }
        try {
            SecureRandom sr = new SecureRandom();
            byte[] rawKey;
            if (needMd5) {
                rawKey = md5(key);
            } else {
                rawKey = key;
            }
            DESKeySpec dks = new DESKeySpec(rawKey);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, sr);
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
