/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 lowercase hex characters. It
 * returns an empty string if anything throws, including a null input.
 */
package accountx;

import java.security.MessageDigest;

/**
 * Md5工具类
 *
 */
public class HashUtil {

    public static String md5(String srcString) {
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // under different defaults.
            md.update(srcString.getBytes());

            byte[] digest = md.digest();
            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < digest.length; offset++) {
                i = digest[offset];
                // Bytes are signed, so adding 256 maps -1 to 255. Values under 16 get a leading 0
                // so that each byte takes exactly two digits, for example 10 becomes "0a".
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (Exception e) {
        }
        return "";
    }

}
