/*
 * Declares an inflatable view that shows a title and option strings and reports the chosen index
 * to an OptionListener.
 */
package accountx;

import android.view.LayoutInflater;
import android.view.View;

/**
 * @Name:       OptionSheet
 */
public interface OptionSheet {
    public View createView(LayoutInflater inflater);
    public void showOptions(final OptionListener listener,
                                   CharSequence title, String... options);
    interface OptionListener {
        public void onOptionSelected(int index);
    }
}
