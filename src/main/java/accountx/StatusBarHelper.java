/*
 * Applies the plug-in's status-bar looks to activity windows. applyImmersive does the shared work
 * and returns early below API 21 or for a null window. setDefaultStyle uses it alone, and
 * setFullPageStyle adds dark icons on API 23 and later.
 */
package accountx;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status-bar styles of the plug-in's activities.
 */
public class StatusBarHelper {

    /**
     * True where the content can be drawn under a coloured status bar (API 21 and later).
     */
    public static boolean isImmersive() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Lays the content out under a transparent status bar.
     */
    public static void applyImmersive(Window window) {
        if (!isImmersive() || window == null) {
            return;
        }
        // The translucent flag would draw its own scrim and override setStatusBarColor, so it is
        // cleared before the window is told to draw the bar background itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // This replaces any earlier system-UI flags outright, which is why setFullPageStyle ORs
        // its flag in only after this call.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * The sheet over the caller's screen: immersive, the backdrop shows through.
     */
    public static void setDefaultStyle(Activity activity) {
        applyImmersive(activity.getWindow());
    }

    /**
     * The sheet as a whole page: immersive with dark status-bar icons on the light page.
     */
    public static void setFullPageStyle(Activity activity) {
        Window window = activity.getWindow();
        applyImmersive(window);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Reads the flags back and ORs in the light-status-bar bit, so the layout flags set by
            // applyImmersive are kept.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
