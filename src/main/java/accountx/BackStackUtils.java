/*
 * Gives the back key to the newest fragment whose handler claims it, or else pops one back-stack
 * entry while more than one remains.
 */
package accountx;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class BackStackUtils {
    public static boolean isActiveDialogFragment(Fragment fragment) {
        if (fragment != null && fragment.isAdded() && fragment.isVisible() && fragment instanceof BackHandler
                && ((BackHandler) fragment).handleBack()) {
            return true;
        }
        return false;
    }

    public static boolean dismissDialogFragments(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        if (fragments == null) {
            return false;
        }
        // Walks from the last fragment to the first and stops at the first one that consumes the
        // back press.
        for (int i = fragments.size() - 1; i >= 0; i--) {
              if(isActiveDialogFragment(fragments.get(i))) {
                return true;
            }
        }
        if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStackImmediate();
            return true;
        }
        return false;
    }
}
