/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as unpadded, unwrapped Base64. Both public methods go through crypt, which builds both the key
 * and the IV from the same key string. Both also swallow every exception and return an empty
 * string, so an empty result looks the same as a failure.
 */
package accountx;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES用CBC模式 加密/解密
 *
 */
public class DesCipher2 {

    /**
     * 默认的encrypt方式，失败时返回空串
     */
    public static String encrypt(String message, String key) {
        try {
            // The message bytes use the platform default charset, as does decrypt's String
            // constructor, so both sides must run with the same default.
            return Base64.encodeToString(
                    crypt(message.getBytes(), key, Cipher.ENCRYPT_MODE),
                    Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception ex) {
        }
        return "";
    }

    private static byte[] crypt(byte[] data, String key, int mode)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // DESKeySpec uses the first 8 bytes of the key and throws InvalidKeyException if there are
        // fewer. The IV built from the same bytes must be exactly 8 bytes for DES CBC, so init
        // only succeeds with a key that is exactly 8 bytes long.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secKey = keyFactory.generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, secKey, new IvParameterSpec(key.getBytes()));
        return cipher.doFinal(data);
    }

    /**
     * 默认的decrypt方式，失败时返回空串
     */
    public static String decrypt(String message, String key) {
        try {
            // The Base64 flags must match those encrypt used. Input that is not valid Base64, or
            // that fails padding checks, ends in the catch below and returns "".
            byte[] decrypted = crypt(
                    Base64.decode(message, Base64.NO_PADDING | Base64.NO_WRAP),
                    key,
                    Cipher.DECRYPT_MODE);
            if (decrypted != null) {
                return new String(decrypted);
            }
        } catch (Exception ex) {
        }
        return "";
    }


}
