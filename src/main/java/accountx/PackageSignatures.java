/*
 * Computes an uppercase hex MD5 digest of the public key in each signing certificate of an
 * installed package. getSignatureHashes asks the package manager for the package's signatures and
 * parses each one as an X.509 certificate. It then passes the encoded public key through md5Hex,
 * which digests the bytes and formats them with toHex.
 */
package accountx;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class PackageSignatures {
    private static final char HEX_DIGITS[] = new char[] {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    private static final String md5Hex(byte[] buffer) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(buffer);
        byte[] md5 = digest.digest();
        return toHex(md5);
    }

    public static final String[] getSignatureHashes(Context context, String packageName) {
        try {
            final PackageManager pmInstance = context.getPackageManager();
            final PackageInfo packageInfo = PackageQueries.getPackageInfo(pmInstance, packageName,
                    PackageManager.GET_SIGNATURES);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // One hash per signature, in the order the package manager reports them.
            String[] sigHashes = new String[packageInfo.signatures.length];

            for (int i = 0; i < packageInfo.signatures.length; i++) {
                byte[] buf = packageInfo.signatures[i].toByteArray();
                InputStream stream = new ByteArrayInputStream(buf);
                X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
                sigHashes[i] = md5Hex(cert.getPublicKey().getEncoded());
            }
            return sigHashes;
        } catch (Throwable e) {
            // Any failure along the way becomes null instead of an exception, so callers must
            // check for null as well as for an empty array.
            return null;
        }
    }

    private static final String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int idx = 0; idx < bytes.length; ++idx) {
            // Each byte becomes two characters, high nibble first. Byte 0x3C masks to 0x30, shifts
            // to 3, then the low nibble gives C, so the result is "3C". A negative byte such as
            // 0xFF still indexes 15, because the mask keeps only four bits after promotion to int.
            sb.append(HEX_DIGITS[(bytes[idx] & 0xf0) >> 4]);
            sb.append(HEX_DIGITS[bytes[idx] & 0x0f]);
        }
        return sb.toString();
    }
}
