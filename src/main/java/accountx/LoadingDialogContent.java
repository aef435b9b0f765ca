/*
 * Describes what a loading dialog shows: the view it inflates, the text view for its message, and
 * its width for a given context.
 */
package accountx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * @Name:       LoadingDialogContent
 *
 * @Describe:   加载对话框的内容
 */
public interface LoadingDialogContent {
    /**
     * Builds the dialog's view; getMessageView returns the text view inside it that shows the text.
     */
    public View createView(LayoutInflater inflater);
    public TextView getMessageView();
    int getDialogWidth(Context context);
}
