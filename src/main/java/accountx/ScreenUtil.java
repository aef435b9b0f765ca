package accountx;

import android.content.Context;

public class ScreenUtil {

    public static int getDialogWidth(Context mContext) {
        double width = mContext.getResources().getDisplayMetrics().widthPixels;
        // 80% of the screen width, e.g. 1080 px gives 864.
        return (int) (width * 0.8);
    }

}
