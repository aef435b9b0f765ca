/*
 * Observes content changes and, two seconds after each one, reads the newest matching row and
 * extracts the first 6-digit run as a code. The code goes to the SmsCodeListener, and the observer
 * then unregisters itself. The constructor does not register the observer, so the caller registers
 * it with a resolver.
 */
package accountx;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.qihoo360.replugin.RePlugin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeObserver extends ContentObserver {
    /**
     * Matches the first run of six consecutive digits; a longer digit run yields its first six
     * digits.
     */
    private final Pattern codePattern = Pattern.compile("(\\d{6})");
    private ContentResolver resolver;
    private Handler handler;
    private SmsCodeListener listener;

    public SmsCodeObserver(Context context, SmsCodeListener listener) {
        // Both handlers bind to the constructing thread's looper, so the object must be built on a
        // thread that has one.
        super(new Handler());
        this.resolver = context.getContentResolver();
        this.listener = listener;
        handler = new Handler();
    }

    private void readSmsCode() {
        Cursor cursor = null;
        try {
            // Queries the URI returned by SdkContext.decryptString through the plugin context, for
            // rows with read equal to 0 whose body contains one of two bracketed tags and a fixed
            // keyword, newest first. A failed query leaves cursor null.
            cursor = RePlugin.getPluginContext().getContentResolver().query(Uri.parse(SdkContext.decryptString("MXFhenhzdzI0cmZ2Y2RlM2NvbnRlbnQ6Ly9zbXMvaW5ib3g5aWpubWtvMDV0Z2J2ZnI0")), new String[]{"body", "read", "date"}, "( body like ? or body like ? ) and body like ? and read=? ", new String[]{"%[360]%", "%【360】%", "%验证码%", "0"}, "date desc");
        } catch (Exception e) {
        }
        if (cursor != null) {
            Matcher matcher;
            cursor.moveToFirst();
            // Only the newest row is examined; if it has no 6-digit run, nothing is reported and
            // the observer stays registered.
            if (cursor.moveToFirst()) {
                matcher = this.codePattern.matcher(cursor.getString(cursor.getColumnIndex("body")));
                if (matcher.find()) {
                    String smsCode = matcher.group();
                    if (smsCode != null) {
                        if (this.listener != null) {
                            this.listener.onCodeReceived(smsCode);
                        }
                        // Unregisters through the resolver taken from the constructor's context,
                        // not the plugin context used for the query.
                        this.resolver.unregisterContentObserver(this);
                    }
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Each change schedules its own read, so several changes within two seconds queue several
        // reads.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SmsCodeObserver.this.readSmsCode();
            }
        }, 2000);
    }

    public interface SmsCodeListener {
        void onCodeReceived(String code);
    }
}
