/*
 * Builds a ContextThemeWrapper for each of the day and night themes and checks that ThemeAttrs
 * resolves every listed colour attribute to a non-zero value and every listed icon attribute to a
 * drawable. It then checks that an AccountEditText created in that themed context uses the
 * highlight colour resource paired with that theme.
 */
package accountx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.qihoo360.accounts.ui.AccountEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The day and night activity themes carry every QihooAccountThemeAttr entry that the screens read
 * through ThemeAttrs, and the account field takes its colours from the theme's night flag.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeResourcesTest {

    /**
     * Attributes read as colours; each must resolve to a non-zero int in both themes.
     */
    private static final int[] COLORS = {
            AccountResources.StyleableRes.QihooAccountThemeAttr_qihoo_accounts_main,
            AccountResources.StyleableRes.QihooAccountThemeAttr_qihoo_accounts_register_label_color,
            AccountResources.StyleableRes.QihooAccountThemeAttr_qihoo_accounts_has_registed_color,
            AccountResources.StyleableRes.QihooAccountThemeAttr_qihoo_accounts_country_slide_bar_txt_color};
    /**
     * Attributes read as drawables; each must resolve to a non-null drawable in both themes.
     */
    private static final int[] ICONS = {
            AccountResources.StyleableRes.QihooAccountThemeAttr_icon_cm_login,
            AccountResources.StyleableRes.QihooAccountThemeAttr_icon_ct_login,
            AccountResources.StyleableRes.QihooAccountThemeAttr_icon_cu_login,
            AccountResources.StyleableRes.QihooAccountThemeAttr_icon_weibo,
            AccountResources.StyleableRes.QihooAccountThemeAttr_icon_weixin,
            AccountResources.StyleableRes.QihooAccountThemeAttr_icon_sms_login};

    private void check(int theme, int highlight) {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
        for (int which : COLORS) {
            assertNotEquals(0, ThemeAttrs.getThemeColor(context.getTheme(), which));
        }
        for (int which : ICONS) {
            assertNotNull(ThemeAttrs.getThemeDrawable(context.getTheme(), which));
        }
        // The field's highlight colour must equal the colour resource given for this theme,
        // resolved through the same context.
        assertEquals(context.getResources().getColor(highlight),
                new AccountEditText(context).getHighlightColor());
    }

    @Test
    public void dayAndNightThemesCarryTheAttributes() {
        // Each theme is paired with the highlight colour resource of its own mode.
        check(AccountResources.StyleRes.QihooAccountDayModeBrowser, AccountResources.ColorRes.search_bar_high_day);
        check(AccountResources.StyleRes.QihooAccountNightModeBrowser, AccountResources.ColorRes.search_bar_high_night);
    }
}
