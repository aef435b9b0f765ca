/*
 * Converts density-independent pixels to pixels using the display density of the given context.
 */
package accountx;

import android.content.Context;

public class DimenUtil {

    /**
     * Density-independent pixels to pixels, rounded: 10 dp at density 3 gives 30 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
