/*
 * Provides shared helpers for the login screens: a bordered copy of a bitmap, navigation between
 * fragments in one container with slide animations and a back-stack entry, and the country-code
 * prefix shown beside the phone input. The view fields are read but never assigned here, so they
 * must be set before any country-code method runs. setCountryCodeVisible, setCountryCode and
 * padCountryCode write padded text into countryCodeText, and getCountryCode reads it back trimmed,
 * or returns +86 when the code layout is hidden.
 */
package accountx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.AccountEditText;

public class BaseLoginViewFragment extends android.support.v4.app.Fragment {

    /**
     * None of these views is assigned in this class, and the country-code methods throw
     * NullPointerException while they are still null.
     */
    AccountEditText accountInput;
    ImageView dropdownArrow;
    View extraLayout;
    View countryCodeLayout;
    TextView countryCodeText;
    View mobileLayout;

    public Bitmap addBorder(Bitmap mybitmap) {
        Bitmap desBitmap = Bitmap.createBitmap(mybitmap.getWidth(), mybitmap.getHeight(), Bitmap.Config.ARGB_8888);
        int width = mybitmap.getWidth();
        int height = mybitmap.getHeight();
        Rect edge = new Rect(0,0,
                width, height);
        Canvas canvas = new Canvas(desBitmap);
        // Only the area inset by one pixel is copied, so a 100x40 input keeps pixels 1..98 by
        // 1..38. The two-pixel stroke, centred on the outer edge, then covers the skipped ring.
        Rect inside = new Rect(1,1, width-1, height-1);
        canvas.drawBitmap(mybitmap, inside, inside, null);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(AccountResources.ColorRes.captcha_bound_color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawRect(edge, paint);
        // The input is recycled here, so the caller must use only the returned bitmap afterwards.
        mybitmap.recycle();
        return desBitmap;
    }

    public void showFragment(Class<? extends android.support.v4.app.Fragment> fragmentClass, Bundle arguments, int requestCode, boolean clear) {
        try {
            android.support.v4.app.FragmentManager manager = getFragmentManager();
            android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction();

            transaction.setCustomAnimations(AccountResources.AnimRes.slide_from_right, AccountResources.AnimRes.slide_to_left, AccountResources.AnimRes.slide_from_left, AccountResources.AnimRes.slide_to_right);

            transaction.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            // Clearing pops every back-stack entry synchronously first. The new fragment is then
            // added with no target, this fragment is not hidden, and requestCode is ignored.
            if (clear) {
                while (manager.getBackStackEntryCount() > 0) {
                    manager.popBackStackImmediate();
                }
                android.support.v4.app.Fragment newFragment = fragmentClass.newInstance();
                newFragment.setArguments(arguments);
                transaction.add(AccountResources.IdRes.qihoo_account_container_view, newFragment, fragmentClass.getName());
            } else {
                // Fragments are tagged by class name, so an existing instance is shown again
                // instead of adding a second one.
                android.support.v4.app.Fragment newFragment = manager.findFragmentByTag(fragmentClass.getName());
                if (newFragment == null) {
                    newFragment = fragmentClass.newInstance();
                    // Integer.MIN_VALUE means no result is wanted. Otherwise this fragment drops
                    // its own target and becomes the target of the new one.
                    if (requestCode != Integer.MIN_VALUE) {
                        setTargetFragment(null, 0);
                        newFragment.setTargetFragment(this, requestCode);
                    }
                    newFragment.setArguments(arguments);
                    transaction.add(AccountResources.IdRes.qihoo_account_container_view, newFragment, fragmentClass.getName());
                } else {
                    if (requestCode != Integer.MIN_VALUE) {
                        setTargetFragment(null, 0);
                        newFragment.setTargetFragment(this, requestCode);
                    }
                    transaction.show(newFragment);
                }
                transaction.hide(this);
            }
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | IllegalStateException e) {
            LogWrapper.error("BaseLoginViewFragment", "showFragment" , e);
        } catch (Throwable t) {
            LogWrapper.error("BaseLoginViewFragment", "showFragment ignore", t);
        }
    }

    public String getCountryCode() {
        String code = "+86";
        if (countryCodeLayout.getVisibility() == View.VISIBLE) {
            // Trimming strips the spaces added by padCountryCode, so "+1  " comes back as "+1".
            code = countryCodeText.getText().toString().trim();
        }
        return code;
    }

    /**
     * Shows the given code, or the default one when empty, padded to four characters.
     */
    public void setCountryCode(String code) {
        if (TextUtils.isEmpty(code)) {
            countryCodeText.setText(padCountryCode(getString(AccountResources.StringRes.qihoo_accounts_default_country_code)));
        } else {
            countryCodeText.setText(padCountryCode(code));
        }
    }

    /**
     * Pads with trailing spaces up to four characters, so "+1" becomes "+1  ", while "+852" or
     * longer input is left unchanged. A null argument throws.
     */
    public String padCountryCode(String s) {
        int l = s.length();
        StringBuilder sb = new StringBuilder(s);
        if (l < 4) {
            for (; l<4; ++l) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    public void setCountryCodeVisible(boolean visible) {
        if (visible) {
            dropdownArrow.setVisibility(View.GONE);
            countryCodeLayout.setVisibility(View.VISIBLE);
            // Showing the layout also resets the text to the default code, through the
            // empty-string branch of setCountryCode.
            setCountryCode("");
        } else {
            dropdownArrow.setVisibility(View.VISIBLE);
            countryCodeLayout.setVisibility(View.GONE);
        }
    }
}
