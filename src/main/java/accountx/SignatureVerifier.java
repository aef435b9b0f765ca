/*
 * Checks that a package ships a signed config asset tied to its own signing key. verify hashes the
 * package's first signing certificate through PackageSignatures and reads the config asset from
 * that package with readConfig. It then builds a key string from the config fields plus that hash.
 * Finally it checks the stored signature against the RsaCrypto.sha1 digest of the key, using
 * RsaCrypto.PUBLIC_KEY_DER. readConfig also builds the ValidatorInfo that getInfo returns.
 */
package accountx;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

public class SignatureVerifier {
    private final String packageName;

    private int version;
    private int flags;
    private int values;
    private String body;
    private byte[] signature;
    private ValidatorInfo info;

    public SignatureVerifier(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Expects, in order, three big-endian ints, a modified-UTF-8 string, an int length, and then
     * the signature bytes, the layout that DataOutputStream writes.
     */
    private void readConfig(InputStream is) throws IOException {
        DataInputStream input = new DataInputStream(is);
        version = input.readInt();
        flags = input.readInt();
        values = input.readInt();
        body = input.readUTF();
        int length = input.readInt();
        signature = new byte[length];
        input.read(signature);

        // The id is the package name's hashCode, not a value read from the asset.
        info = new ValidatorInfo(packageName.hashCode(), flags, values, body);
    }

    /**
     * Concatenates the fields with no separators. For example, version 1, flags 2, values 3, body
     * "x" and hash "AB" give "123xAB".
     */
    public String buildKey(String sig) {
        StringBuffer sb = new StringBuffer();
        sb.append(version).append(flags).append(values).append(body).append(sig);
        return sb.toString();
    }

    public boolean verify(Context context) {
        try {
            String sig[] = PackageSignatures.getSignatureHashes(context, packageName);
            // A package with no signatures, or one whose lookup failed, is rejected before any
            // asset is read.
            if (sig == null || sig.length <= 0) {
                return false;
            }

            // Opens the target package's own resources, so the asset comes from the package being
            // verified and not from this app.
            Context pkgContext = context.createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY);
            Resources res = pkgContext.getResources();
            AssetManager am = res.getAssets();

            InputStream is = am.open("qihoo360account.sig");
            try {
                readConfig(is);
            } finally {
                // Closed whether or not parsing succeeded.
                IoUtils.closeQuietly(is);
            }

            // Only the first signing certificate's hash goes into the key.
            String indexKey = buildKey(sig[0]);
            byte[] dig = RsaCrypto.sha1(indexKey);
            return RsaCrypto.verifySignature(RsaCrypto.PUBLIC_KEY_DER, dig,
                    getSignature());
        } catch (PackageManager.NameNotFoundException | IOException | InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException | SignatureException e) {
            // A missing package or asset, a read error, or any listed crypto failure counts as not
            // verified.
            return false;
        }
    }

    public byte[] getSignature() {
        return signature;
    }

    /**
     * Null until readConfig has run inside verify.
     */
    public ValidatorInfo getInfo() {
        return info;
    }
}
