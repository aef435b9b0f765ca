/*
 * Loads drawables by id; an unknown id makes Resources throw NotFoundException, which is not
 * caught here.
 */
package accountx;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtil {

    /**
     * A drawable of the given context's resources (for the host's logo, the host's context).
     */
    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }
}
