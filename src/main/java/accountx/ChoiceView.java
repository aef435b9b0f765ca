/*
 * Declares a view that a caller inflates and then fills with a title, subtitle and option strings,
 * reporting the chosen option's index to a SelectListener.
 */
package accountx;

import android.view.LayoutInflater;
import android.view.View;

/**
 * @Name:       ChoiceView
 */
public interface ChoiceView {

    public View createView(LayoutInflater inflater);
    public void showChoices(final SelectListener listener, String title, CharSequence subtitle, String... options);

    interface Choice {

    }

    interface ItemListener {
        public void onItemClick(int index, Choice choice);
    }

    interface SelectListener {
        public void onSelected(int index);
    }
}
