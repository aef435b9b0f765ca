/*
 * Keeps a single log file, ipa_ol.ds in eAccount/Log under the app's files directory, and reads or
 * replaces its whole content. readLog joins all lines into one string and drops the line breaks,
 * giving an empty string when the context or the file is missing. writeLog overwrites the file,
 * and when there is none it first creates the directory and an empty file. I/O errors are printed
 * and swallowed, so callers see failure only as empty results or unchanged files.
 */
package accountx;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class LogFileStore {


    public static String readLog(Context context) {
        File file = getExistingLogFile(context);

        StringBuilder sb = new StringBuilder();
        if (file != null && file.exists()) {
            FileInputStream fis = null;
            InputStreamReader isr = null;
            BufferedReader reader = null;
            try {
                fis = new FileInputStream(file);
                isr = new InputStreamReader(fis);
                reader = new BufferedReader(isr);
                String s;
                // readLine strips line terminators and nothing adds them back, so a file holding
                // "a\nb" is returned as "ab".
                while ((s = reader.readLine()) != null) {
                    sb.append(s);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, reader first, so an error closing one
                // doesn't stop the others from closing.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // If reading fails partway, the lines read so far are still returned.
        return sb.toString();
    }

    /**
     * Overwrites the existing log file, or a newly created one if there is none.
     */
    public static void writeLog(Context context, String content) {
        File file = getExistingLogFile(context);
        if (file != null && file.exists()) {
            writeFile(file, content);
        } else {
            // createLogFile returns null for a null context or a creation error; writeFile then
            // does nothing and the content is dropped.
            file = createLogFile(context);
            writeFile(file, content);
        }
    }

    private static void writeFile(File file, String content) {
        if (file == null || !file.exists()) {
            return;
        }
        FileWriter fw = null;
        BufferedWriter writer = null;
        try {
            // append is false, so the file is truncated and each write replaces all earlier
            // content.
            fw = new FileWriter(file, false);
            writer = new BufferedWriter(fw);
            String s = "";
            // Null or empty content writes nothing, which leaves the file empty; LogUploader
            // relies on this to clear stored logs.
            if (!TextUtils.isEmpty(content)) {
                s = content;
            }
            writer.write(s);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static File createLogFile(Context context) {
        if (context != null) {
            try {
                String path = context.getFilesDir() + "/eAccount/Log/";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // writeLog only calls this after getExistingLogFile found no file; any file that
                // exists here is still deleted and recreated empty.
                File logFile = new File(dir, "ipa_ol.ds");
                if (logFile.exists()) {
                    logFile.delete();
                }
                logFile.createNewFile();
                return logFile;

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    private static File getExistingLogFile(Context context) {
        if (context != null) {
            try {
                String path = context.getFilesDir() + "/eAccount/Log/";
                File dir = new File(path);
                // Unlike createLogFile, this never creates the directory; a missing directory or
                // file gives null.
                if (!dir.exists()) {
                    return null;
                } else {
                    File logFile = new File(dir, "ipa_ol.ds");
                    if (!logFile.exists()) {
                        return null;
                    } else {
                        return logFile;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
