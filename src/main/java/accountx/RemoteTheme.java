/*
 * Serves theme and night-mode queries by calling a remote helper over a binder. The binder is
 * looked up lazily on first use, first as a RePlugin global binder and otherwise fetched from the
 * host's ".browser" authority. A death recipient clears it, so the next call looks it up again.
 * Every method rebinds if needed and checks that the link is alive; when the helper is unreachable
 * or a call fails, it returns 0, null or false, or does nothing.
 */
package accountx;

import android.os.IBinder;
import android.os.RemoteException;

import com.qihoo.browser.host.inferfaces.Theme;
import com.qihoo360.replugin.RePlugin;

public class RemoteTheme implements Theme {
    /**
     * Shared by all calls and set to null from the binder thread on death; null means the next
     * call must look it up again.
     */
    private BrowserHelper binder;

    /**
     * For a host package "p" the authority is "p.browser"; without a host context only the suffix
     * is returned.
     */
    public static String getBrowserAuthority() {
        if (RePlugin.getHostContext() != null) {
            return RePlugin.getHostContext().getPackageName() + ".browser";
        }
        return ".browser";
    }

    private void bindBinder() {
        // The fast path skips the lock, and the recheck under the lock prevents two threads from
        // both looking the binder up.
        if (binder != null) {
            return;
        }
        synchronized (RemoteTheme.class) {
            if (binder != null) {
                return;
            }
            IBinder browserBinder = RePlugin.getGlobalBinder("com.qihoo.browpf.IBrowserHelper");
            binder = BrowserHelper.Stub.asInterface(
                    browserBinder == null ? RePlugin.fetchBinder(getBrowserAuthority(), "com.qihoo.browpf.IBrowserHelper") : browserBinder);
            if (binder != null) {
                try {
                    // If linkToDeath fails, the binder is kept without a recipient, and
                    // isConnected still catches a dead link.
                    binder.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            // Locks on the same class as bindBinder, so clearing cannot interleave
                            // with a rebind.
                            synchronized (RemoteTheme.class) {
                                if (binder != null) {
                                    try {
                                        binder.asBinder().unlinkToDeath(this, 0);
                                    } catch (Exception e) {
                                    }
                                }
                                binder = null;
                            }
                        }
                    }, 0);
                } catch (RemoteException e) {
                }
            }
        }
    }

    private boolean isConnected() {
        // A binder can be non-null yet already dead before the recipient runs, so aliveness is
        // checked too.
        if (binder == null || !binder.asBinder().isBinderAlive()) {
            return false;
        }
        return true;
    }

    @Override
    public int getNightModeBrightnessValue() {
        try {
            bindBinder();
            // The brightness is read through getState(0L), and is 0 when no helper is reachable.
            return isConnected() ? binder.getState(0L) : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public String getThemeColor() {
        try {
            bindBinder();
            return isConnected() ? binder.getLabel(0L) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isNightMode() {
        try {
            bindBinder();
            return isConnected() ? binder.isReady(0L) : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setNightModeBrightnessValue(int value) {
        try {
            bindBinder();
            if (isConnected()) {
                // Writes are dropped silently when no helper is connected.
                binder.setPriority(0L, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setThemeMode(int mode, String themeColor) {
        try {
            bindBinder();
            if (isConnected()) {
                binder.setPriorityLabel(0L, mode, themeColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
