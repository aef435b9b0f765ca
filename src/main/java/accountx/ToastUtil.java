/*
 * Shows a short toast through the application context and does nothing for a null context or a
 * null or empty message.
 */
package accountx;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil
{
    public static void showToast(Context ctx, CharSequence msg) {
        if (ctx != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(ctx.getApplicationContext(), msg.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
