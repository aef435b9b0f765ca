/*
 * Symmetric helper for encrypting and decrypting with a key string. encrypt returns one byte
 * array: a fresh 16-byte IV followed by the padded cipher text. decrypt splits that same layout
 * apart again. Both sides derive the AES key through secretKey, so decryption works only with the
 * same key string that was used to encrypt.
 */
package accountx;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the account records the plug-in keeps in its preferences: AES-128-CBC under a key
 * derived from the given key string (SHA-256, first 16 bytes), the random IV in front of the
 * cipher text.
 */
public class CryptoUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
        // A key string of any length works, because the SHA-256 digest is always 32 bytes and is
        // cut to its first 16, which is an AES-128 key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    public static byte[] encrypt(String key, String plain) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        // A new random IV on every call means that encrypting the same text twice gives different
        // bytes.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        // PKCS5 padding rounds the body up to a whole 16-byte block and always adds at least one
        // byte. For example, 5 bytes of text make a 16-byte body and 32 bytes of output, and 16
        // bytes of text make 32 and 48.
        byte[] body = cipher.doFinal(plain.getBytes(UTF8));
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return out;
    }

    public static String decrypt(String key, byte[] data) throws GeneralSecurityException {
        // 32 is 16 bytes of IV plus one cipher block, the shortest output encrypt ever produces.
        // Shorter input is rejected before the cipher is touched.
        if (data == null || data.length < 32) {
            throw new GeneralSecurityException("no cipher text");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, 16));
        // A wrong key or changed bytes can fail at doFinal with a GeneralSecurityException, such
        // as a padding error, instead of returning text.
        return new String(cipher.doFinal(data, 16, data.length - 16), UTF8);
    }
}
