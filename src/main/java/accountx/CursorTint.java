/*
 * Recolors an EditText's text cursor through reflection. It reads TextView's private cursor
 * resource id and editor object, builds two drawables from that id, tints each in the given color,
 * and stores the pair as the editor's cursor drawables. Any failure, such as a private field
 * missing on some platform version, is swallowed before the final set, so the cursor stays as it
 * was.
 */
package accountx;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

public class CursorTint {
	public static void setCursorColor(EditText editText, int color) {

		int cursorResId = 0;
		Field mCursorDrawableRes;

		try {

			mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
			mCursorDrawableRes.setAccessible(true);

			// Get res id.
			cursorResId = mCursorDrawableRes.getInt(editText);

			Field mEditor = TextView.class.getDeclaredField("mEditor");
			mEditor.setAccessible(true);

			Object editor = mEditor.get(editText);
			Field mCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
			mCursorDrawable.setAccessible(true);

			Drawable[] drawables = new Drawable[2];
			// Context.getDrawable(int) exists from Lollipop on; older versions load the drawable
			// through Resources.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				drawables[0] = editText.getContext().getDrawable(cursorResId);
				drawables[1] = editText.getContext().getDrawable(cursorResId);

			} else {
				drawables[0] = editText.getContext().getResources().getDrawable(cursorResId);
				drawables[1] = editText.getContext().getResources().getDrawable(cursorResId);
			}


			// SRC_IN keeps each drawable's shape and alpha and replaces its colors with the given
			// one.
			drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
			drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);

			mCursorDrawable.set(editor, drawables);
		} catch (Throwable ignored) {
		}
	}
}
