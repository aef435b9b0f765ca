/*
 * Reads one drawable or color from the current theme, using an index into a styleable array that
 * defaults to the account theme attributes. The value is copied out before the TypedArray is
 * recycled, so no array is held afterwards.
 */
package accountx;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class ThemeAttrs
{
    public static Drawable getThemeDrawable(Resources.Theme theme, int which) {
        return getThemeDrawable(theme, AccountResources.StyleableRes.QihooAccountThemeAttr, which);
    }

    /**
     * which is an index into styles, not an attribute id. The result is null when the attribute is
     * unset or the array is null.
     */
    public static Drawable getThemeDrawable(Resources.Theme theme, int[] styles, int which) {
        Drawable drawable = null;
        TypedArray array = theme.obtainStyledAttributes(styles);
        if (array != null) {
            drawable = array.getDrawable(which);
            array.recycle();
        }
        return drawable;
    }

    public static int getThemeColor(Resources.Theme theme, int which) {
        return getThemeColor(theme, AccountResources.StyleableRes.QihooAccountThemeAttr, which);
    }

    public static int getThemeColor(Resources.Theme theme, int[] styles, int which) {
        int color = 0;
        TypedArray array = theme.obtainStyledAttributes(styles);
        if (array != null) {
            // Returns 0 when the attribute is missing or cannot be read as a color.
            color = array.getColor(which, 0);
            array.recycle();
        }
        return color;
    }
}
