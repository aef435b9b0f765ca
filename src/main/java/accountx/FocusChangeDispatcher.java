/*
 * Lets one view's single focus slot feed many listeners by forwarding each focus change to every
 * added listener.
 */
package accountx;

import android.view.View;

import java.util.HashSet;
import java.util.Iterator;

public class FocusChangeDispatcher implements View.OnFocusChangeListener
{
    /**
     * A set, so a listener added twice is called only once, and the call order is not defined.
     */
    private HashSet<View.OnFocusChangeListener> listeners;

    public FocusChangeDispatcher() {
        listeners = new HashSet<>();
    }

    public void addListener(View.OnFocusChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Iterator<View.OnFocusChangeListener> it = listeners.iterator();
        while (it.hasNext()) {
            it.next().onFocusChange(v, hasFocus);
        }
    }
}
