/*
 * A static helper around overridePendingTransition. Call it right after startActivity or finish so
 * the given animations apply.
 */
package accountx;

import android.app.Activity;

public class ActivityTransition {

    /**
     * Sets the animations of the activity switch that was just started or finished; 0 means none.
     */
    public static void applyTransition(Activity activity, int enterAnim, int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }
}
