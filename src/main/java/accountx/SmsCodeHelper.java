/*
 * Helps with SMS code entry. It registers a content observer that hands SMS changes to a listener,
 * and it runs a countdown that disables a TextView and shows the remaining seconds until the timer
 * ends.
 */
package accountx;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.qihoo360.replugin.RePlugin;

public class SmsCodeHelper
{
    /**
     * There is one static timer, so starting a countdown cancels any earlier one, even one on
     * another TextView; a cancelled countdown gives its TextView back as onFinish does.
     */
    private static CountDownTimer countDownTimer;

    public static SmsCodeObserver registerSmsObserver(Context context, SmsCodeObserver.SmsCodeListener listener) {
        SmsCodeObserver smsCodeObserver = new SmsCodeObserver(context, listener);

        Uri uri = Uri.parse(SdkContext.decryptString("dmRKe0FbcmpjLEZYSEEyeGNvbnRlbnQ6Ly9zbXMvdEU0Xm9LczlBWTNWeXEjaQ=="));

        // Registration uses the RePlugin plugin context's resolver, while unregisterSmsObserver
        // uses the context it is given. With true, changes under child URIs notify as well.
        RePlugin.getPluginContext().getContentResolver().registerContentObserver(uri, true, smsCodeObserver);
        return smsCodeObserver;
    }

    public static void unregisterSmsObserver(Context context, SmsCodeObserver observer) {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    public static void startCountDown(final TextView target, final String format, final String finishText) {
        // The default countdown is 120 seconds.
        startCountDown(target, 120 * 1000, format, finishText);
    }

    public static void startCountDown(final TextView target, long millis, final String format, final String finishText) {
        cancelCountDown();
        // The view stays disabled until onFinish runs, whether the timer runs out or is cancelled.
        target.setClickable(false);
        target.setEnabled(false);

        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The text shows whole seconds left: with format "%ss" and 119500 ms left, it
                // shows "119s".
                target.setText(String.format(format, String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                target.setClickable(true);
                target.setEnabled(true);
                target.setText(finishText);
            }
        }.start();
    }

    public static void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // CountDownTimer.cancel does not call onFinish itself, so it is called here.
            countDownTimer.onFinish();
            countDownTimer = null;
        }
    }
}
