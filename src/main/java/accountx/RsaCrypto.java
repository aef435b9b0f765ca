/*
 * Wraps the Java crypto API for RSA with keys given as Base64-encoded X.509 text. Encryption and
 * recovery use PKCS#1 v1.5 padding in ECB mode, and signatures use SHA1withRSA. The text helpers
 * return null on any failure, while loadPublicKey, sha1 and verifySignature throw.
 */
package accountx;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with X.509 public keys given as Base64 text: the request key for the server (RsaKeyHolder),
 * and the key that checks data signed for the accounts (RsaKeyHolder.saveKey, SignatureVerifier).
 */
public class RsaCrypto {

    private static final String CIPHER = "RSA/ECB/PKCS1Padding";

    /**
     * The signing key, the one RsaKeyHolder.saveKey checks pushed keys with.
     */
    public static final byte[] PUBLIC_KEY_DER = Base64.decode(RsaKeyHolder.backupPubKey, Base64.DEFAULT);

    public static PublicKey loadPublicKey(String algorithm, String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
    }

    /**
     * Base64 (no wrap) of the text encrypted with the public key; null if it fails.
     */
    public static String encryptWithPublicKey(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, loadPublicKey("RSA", key));
            // PKCS#1 padding takes 11 bytes, so a 2048-bit key encrypts at most 256 - 11 = 245
            // bytes of UTF-8 text; longer input throws in doFinal and gives null.
            return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Recovers the text the key's owner encrypted with the private key; null if it fails.
     */
    public static String decryptWithPublicKey(String encrypted, String key) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, loadPublicKey("RSA", key));
            // The input is decoded from Base64 first, and the recovered bytes are read as UTF-8.
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] sha1(String text) throws NoSuchAlgorithmException {
        // getBytes uses the platform default charset, which on Android is UTF-8.
        return MessageDigest.getInstance("SHA-1").digest(text.getBytes());
    }

    public static boolean verifySignature(byte[] keyDer, byte[] data, byte[] signature)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, SignatureException {
        Signature verifier = Signature.getInstance("SHA1withRSA");
        // keyDer must be an X.509 SubjectPublicKeyInfo encoding such as PUBLIC_KEY_DER. A false
        // result means the signature does not match, while a bad key throws.
        verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyDer)));
        verifier.update(data);
        return verifier.verify(signature);
    }
}
