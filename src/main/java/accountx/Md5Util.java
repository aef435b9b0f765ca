/*
 * Hashes a string with MD5 using the platform default charset and hex-encodes the digest; any
 * exception, including one from a null input, returns null.
 */
package accountx;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            return HexEncoder.encode(md.digest());
        } catch (Exception e) {
            return null;
        }
    }

}
