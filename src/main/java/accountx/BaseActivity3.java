package accountx;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the activities that host login pages: a support FragmentActivity, whose fragment
 * manager switches the pages.
 */
public class BaseActivity3 extends FragmentActivity {
}
