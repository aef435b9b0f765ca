/*
 * Persists the list of sessions in one private file. save turns the sessions into a JSON array,
 * encrypts it with CryptoUtil under SdkContext.key, Base64-encodes it without padding or wrapping
 * and writes it through a temp file and a rename. load reverses those steps and appends every
 * session that still has an installed package to the caller's list. Read, decode, decrypt and
 * parse failures are swallowed and end the load early, leaving the list as it was.
 */
package accountx;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//存储的session信息
class SessionStore {
    static final String FILE = "E1B4F6FFDAFAAB413A534D99632C27E4.dat";

    static final String TEMP = "E1B4F6FFDAFAAB413A534D99632C27E4.new";

    /**
     * Proceeds when FILE or TEMP exists but opens only FILE; when FILE is missing the open fails
     * and null is returned. Reads UTF-8 in 1024-char chunks.
     */
    private static final String readFile(Context context) {
        if ( new File(InUseMarkerFiles.getFilesDirPath(context) + "/" + SessionStore.FILE ).exists() || new File( InUseMarkerFiles.getFilesDirPath(context) + "/" +SessionStore.TEMP ).exists()) {
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            InputStream in = null;
            try {
                in = context.openFileInput(SessionStore.FILE );
                Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
                return writer.toString();
            } catch (Throwable t) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Throwable t2) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Writes TEMP first and replaces FILE only once TEMP exists; a failed write deletes TEMP, so
     * it leaves the previous FILE in place.
     */
    private static final void writeFile(Context context, String data) {
        File tmp = new File( InUseMarkerFiles.getFilesDirPath(context) + "/" + TEMP );
        if ( tmp.exists() ) {
            tmp.delete();
        }
        context.deleteFile( SessionStore.TEMP );

        OutputStream out = null;
        try {
            out = context.openFileOutput( SessionStore.TEMP, Context.MODE_PRIVATE );
            out.write(data.getBytes("UTF-8"));
        } catch (Throwable t) {
            tmp.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable t) {
                }
            }
        }
        //临时文件没有写成功时保留原文件
        if ( !tmp.exists() ) {
            return;
        }

        File dat = new File(InUseMarkerFiles.getFilesDirPath(context) + "/" + FILE);
        if ( dat.exists() ) {
            dat.delete();
        }
        tmp.renameTo( dat );
        tmp.delete();
    }
    
    public static void load(Context context, ArrayList<SessionData> data) {
        // Runs before SdkContext.key is read below, here and in save.
        SdkContext.initKey(context);
        String json = readFile(context);
        // No file, or an unreadable one, leaves data unchanged.
        if ( TextUtils.isEmpty(json) ) {
            return;
        }
        try {
            // The Base64 flags match those in save. If decoding or decryption throws, json keeps
            // the encoded text, which the JSONArray parse below rejects.
            json = CryptoUtil.decrypt(SdkContext.key, Base64.decode(json, Base64.NO_PADDING | Base64.NO_WRAP));
        } catch (Exception e) {
        }
        if ( TextUtils.isEmpty(json) ) {
            return;
        }

        JSONArray array = null;
        try {
            array = new JSONArray(json);
        } catch (Throwable t) {
        }
        if ( array != null && array.length() > 0) {
            // Installed packages are queried once for all sessions; data is appended to, not
            // cleared.
            parseSessions( data, PackageQueries.getInstalledPackages(context.getPackageManager(), 0), array );
        }
        
    }

    private static final void parseSessions(ArrayList<SessionData> data, List<PackageInfo> installedPackages, JSONArray jsonArray) {
        for ( int i = 0; i < jsonArray.length(); i++ ) {
            JSONObject obj = jsonArray.optJSONObject( i );
            if ( obj == null ) {
                continue;
            }
            SessionData session = new SessionData(installedPackages, obj);
            //账号也保存了，但是package清理了，不加到data
            if ( session.getPackageCount() > 0 ) {
                data.add( session );
            }
        }
    }
    
    public static final void save(Context context, ArrayList<SessionData> data) {
        SdkContext.initKey(context);
        String json = toJsonArray(context, data).toString();
        // An empty list still serialises to "[]", so it is written and replaces the previous file.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            json = Base64.encodeToString(CryptoUtil.encrypt(SdkContext.key, json), Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
        }
        if ( TextUtils.isEmpty(json) ) {
            return;
        }
        writeFile(context, json);
    }

    /**
     * Queries installed packages once so every session's toJson checks against the same list; null
     * data gives an empty array.
     */
    private static final JSONArray toJsonArray(Context context, ArrayList<SessionData> data) {
        JSONArray array = new JSONArray();
        if ( data == null ) {
            return array;
        }
        List<PackageInfo> packages = PackageQueries.getInstalledPackages(context.getPackageManager(), 0);

        for (int i = 0; i < data.size(); i++) {
            SessionData s = data.get(i);
            array.put(s.toJson(packages));
        }
        return array;
    }
}
