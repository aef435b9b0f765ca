package accountx;

import android.support.v4.app.e;
import android.support.v4.app.j;

import java.util.List;

public class BackStackUtils {
    /**
     * True only when every check passes. handleBack is invoked only when the earlier conditions
     * hold, because && short-circuits.
     */
    public static boolean isActiveDialogFragment(e fragment) {
        if (fragment != null && fragment.p() && fragment.r() && fragment instanceof DismissableFragment
                && ((DismissableFragment) fragment).handleBack()) {
            return true;
        }
        return false;
    }

    /**
     * Walks the list from the end backwards and stops at the first fragment that consumes back.
     * Returns false when the list is null or nothing handled it.
     */
    public static boolean dismissDialogFragments(j manager) {
        List<e> fragments = manager.d();
        if (fragments == null) {
            return false;
        }
        for (int i = fragments.size() - 1; i >= 0; i--) {
              if(isActiveDialogFragment(fragments.get(i))) {
                return true;
            }
        }
        if (manager.c() > 1) {
            manager.b();
            return true;
        }
        return false;
    }
}
