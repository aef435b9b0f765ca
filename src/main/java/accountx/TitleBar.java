package accountx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * @Name:       TitleBar
 *
 * @Describe:   标题栏
 */
public interface TitleBar {
    /**
     * Builds the bar's view; getTitleView returns the text view inside it that shows the title.
     */
    public View createView(LayoutInflater inflater);
    public TextView getTitleView();
    int getTitleHeight(Context context);
}
