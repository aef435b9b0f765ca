/*
 * Computes a dialog width as 80% of the screen width in pixels, so 1080 becomes 864.
 */
package accountx;

import android.content.Context;

public class ScreenUtil {

    public static int getDialogWidth(Context context) {
        double width = context.getResources().getDisplayMetrics().widthPixels;
        return (int) (width * 0.8);
    }

}
