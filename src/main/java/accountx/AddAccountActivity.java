/*
 * Shows the account login flow as a swipeable bottom sheet over a translucent backdrop. onCreate
 * reads the launching intent's extras, picks the day or night theme and the status-bar style,
 * nests a rounded container inside a SwipeBackLayout, then commits the first login page named by
 * the first-page extra onto the back stack. Pages end the flow through finishWithData or
 * setResultData, which return a UserProfile with RESULT_OK at once, or through
 * finishWithAnimation, which returns its result after the exit animation. AuthApiProxy is released
 * in onCreate, initialised in onStop, resumed in finish and sent every activity result.
 */
package accountx;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.browser.Common;
import com.qihoo360.accounts.ui.ErrorDialogView;
import com.qihoo360.accounts.ui.LoadingDialogView;
import com.qihoo360.accounts.ui.PromptDialogView;
import com.qihoo360.accounts.ui.widget.RoundedFrameLayout;
import com.qihoo360.accounts.ui.widget.SwipeBackLayout;

import java.util.List;

public class AddAccountActivity extends BaseActivity3 implements SwipeBackLayout.OnSwipeBackListener {
	public static final String TAG = "AddAccountActivity";

	private SwipeBackLayout swipeLayout;
	private View translucentView;
	private RoundedFrameLayout containerView;

	private Bundle arguments;
	/**
	 * Set by finishWithAnimation and never cleared, so the exit animation and its result delivery
	 * start at most once per activity.
	 */
	private boolean exiting = false;
	BaseLoginViewFragment page;
	/**
	 * Recent back-press times for ClickGuard.isWithinWindow; onBackPressed finishes at once when
	 * that check reports presses within 800 ms.
	 */
	long[] backPressTimes=new long[3];

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		NotchUtil.applyCutout(getWindow());

		// Registers the dialog view classes before any page fragment is created below.
		registerDialogClasses();

		// Precondition: the launching intent carries extras, since arguments is dereferenced right
		// away.
		arguments = getIntent().getExtras();
		// No-op here; a subclass can rewrite the bundle before the theme, page style and first
		// page are read from it, and the fragment's copy is taken after this call.
		prepareArguments(arguments);

		// The theme is set before setContentView so the inflated layout picks it up.
		int themeId = arguments.getBoolean("qihoo_accounts_is_night_mode") ? AccountResources.StyleRes.QihooAccountNightModeBrowser : AccountResources.StyleRes.QihooAccountDayModeBrowser;
		setTheme(themeId);


		boolean isFullPage = arguments.getBoolean("qihoo_account_is_full_page");
		// Full-page style applies only when requested and NotchUtil.isNotchPortrait is false;
		// otherwise the default style is used.
		boolean useFullPage = isFullPage && !NotchUtil.isNotchPortrait(this);

		if (useFullPage) {
			StatusBarHelper.setFullPageStyle(this);
		} else {
			StatusBarHelper.setDefaultStyle(this);

			// The platform honours setStatusBarColor only with FLAG_TRANSLUCENT_STATUS cleared and
			// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, and the method exists from Lollipop on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				getWindow().setStatusBarColor(getResources().getColor(AccountResources.ColorRes.qihoo_accounts_alpha_black_bg));
			}
		}

		setContentView(AccountResources.LayoutRes.activity_add_account);

		translucentView = findViewById(AccountResources.IdRes.qihoo_accounts_translucent_view);

		WindowManager windowManager = getWindowManager();
		DisplayMetrics displayMetrics = new DisplayMetrics();

		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		LinearLayout content = (LinearLayout) findViewById(AccountResources.IdRes.qihoo_accounts_linear_layout_content);

		FrameLayout.LayoutParams pLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		// Builds content > SwipeBackLayout > RoundedFrameLayout in code, each filling its parent.
		swipeLayout = new SwipeBackLayout(this);
		swipeLayout.setOnSwipeBackListener(this);
		containerView = new RoundedFrameLayout(this);

		// 10 dp in pixels rounds the top-left and top-right corners; the bottom ones stay square.
		int round = DimenUtil.dpToPx(this, 10.0f);
		containerView.setRoundCorners(round, round, 0, 0);

		// The fragment transaction below replaces into this id, so it must be set before the
		// commit.
		containerView.setId(AccountResources.IdRes.qihoo_account_container_view);
		swipeLayout.addView(containerView, pLayout);
		content.addView(swipeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// The sheet's enter animation and the backdrop's fade-in start together;
		// finishWithAnimation plays the matching exit and fade-out.
		Animation enterAnim = AnimationUtils.loadAnimation(this, AccountResources.AnimRes.dialog_enter);
		containerView.startAnimation(enterAnim);
		Animation alphaAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		translucentView.startAnimation(alphaAnim);

		// A copy, so the phone-number extra added for the umc pages goes only to the fragment, not
		// into arguments.
		Bundle fragArg = new Bundle(arguments);

		String firstPage = fragArg.getString("qihoo_account_first_page", "qihoo_account_sms_phone_login_view");

		// default shares the SMS case, so a missing key or any unknown value such as "foo" opens
		// PhoneLoginFragment.
		switch (firstPage) {

			default:
			case "qihoo_account_sms_phone_login_view":

				page = new PhoneLoginFragment();

				break;

			case "qihoo_account_web_view":

				page = new WebViewFragment();

				break;

			case "qihoo_account_umc_login_view":

				// The way is looked up in LoginWayRegistry.loginConfigs; an unknown way, or a key
				// other than the three listed, falls back to PhoneLoginFragment without a
				// LoginStats report. For the three known keys info.label is passed as the phone
				// number and the show is reported.
				String loginType = arguments.getString("qihoo_account_umc_login_way");

				LoginInfo info = LoginWayRegistry.loginConfigs.get(loginType);

				if (info != null) {

					String type = info.key;

					switch (type) {
						case "cm_login":

							page = new CmUmcLoginFragment();

							fragArg.putString("qihoo_account_umc_login_phone_number", info.label);

							LoginStats.reportLoginShow(type);

							break;
						case "cu_login":


							page = new CuLoginFragment();

							fragArg.putString("qihoo_account_umc_login_phone_number", info.label);

							LoginStats.reportLoginShow(type);

							break;
						case "ct_login":

							page = new CtLoginFragment();

							fragArg.putString("qihoo_account_umc_login_phone_number", info.label);

							LoginStats.reportLoginShow(type);
							break;

						default:

							page = new PhoneLoginFragment();
							break;


					}

				} else {

					page = new PhoneLoginFragment();

				}

				break;

			case "qihoo_account_complete_user_info":

				page = new CompleteUserInfoFragment();

				break;
		}

		// Every branch above assigns page, so it is non-null here.
		page.setArguments(fragArg);

		android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// Enter is 0 so the first page appears without sliding while the container's own enter
		// animation plays; later pushes and pops slide.
		transaction.setCustomAnimations(0, AccountResources.AnimRes.slide_to_left, AccountResources.AnimRes.slide_from_left, AccountResources.AnimRes.slide_to_right);
		transaction.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Tagged with the class name, so a page can be found with findFragmentByTag.
		transaction.replace( AccountResources.IdRes.qihoo_account_container_view, page, page.getClass().getName());
		// The first page is itself a back-stack entry.
		transaction.addToBackStack(null);
		transaction.commit();

		// On every push or pop the swipe layout is reset for the page now shown.
		getSupportFragmentManager().addOnBackStackChangedListener(new android.support.v4.app.FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (swipeLayout != null) {
					swipeLayout.reset();
				}
			}
		});

		AuthApiProxy.getInstance().release(getApplicationContext());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each destroy resets the country store to its default.
		CountryStore.resetToDefaultCountry(this);
	}
	/**
	 * Copies thirteen fields one by one; a TokenInfo field not listed here never reaches the
	 * result. tokenInfo must be non-null.
	 */
	private UserProfile toResultData(TokenInfo tokenInfo) {
		UserProfile data = new UserProfile();

		data.avatarUrl = tokenInfo.avatarUrl;
		data.loginEmail = tokenInfo.loginEmail;
		data.mobile = tokenInfo.mobile;
		data.nickname = tokenInfo.nickname;
		data.platform = tokenInfo.platform;
		data.secEmail = tokenInfo.secEmail;
		data.secMobile = tokenInfo.secMobile;
		data.secPhoneZone = tokenInfo.secPhoneZone;
		data.username = tokenInfo.username;
		data.qToken = tokenInfo.qToken;
		data.qid = tokenInfo.qid;
		data.tToken = tokenInfo.tToken;
		data.openId = tokenInfo.openId;

		return data;
	}

	/**
	 * Sets RESULT_OK with the profile under "data" and finishes at once, skipping the exit
	 * animation; setResultData below does exactly the same.
	 */
	public void finishWithData(TokenInfo tokenInfo) {
		Intent output = new Intent();
		output.putExtra("data", toResultData(tokenInfo));
		setResult(Activity.RESULT_OK, output);
		finish();
	}
	
	public void setResultData(TokenInfo tokenInfo){
		Intent output = new Intent();
		output.putExtra("data", toResultData(tokenInfo));
		setResult(Activity.RESULT_OK, output);
		finish();
	}

	private void registerDialogClasses() {
		LoadingDialogManager.getInstance().setDialogClass(LoadingDialogView.class);
		ErrorDialogManager.getInstance().setDialogClass(ErrorDialogView.class);
		CustomDialogManager.getInstance().setDialogClass(PromptDialogView.class);
	}

	protected void prepareArguments(Bundle bundle) {}

	/**
	 * Result and finish wait for onAnimationEnd of the sheet's exit animation; data may be null,
	 * as onBackPressed passes it.
	 */
	public void finishWithAnimation(final int resultCode, final Intent data) {
		if (!exiting) {
			exiting = true;

			Animation exitAnim = AnimationUtils.loadAnimation(this, AccountResources.AnimRes.dialog_exit);
			// Fill-after keeps both views at their end state until the activity is gone instead of
			// snapping back into view.
			exitAnim.setFillAfter(true);

			Animation fadeAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
			fadeAnim.setFillAfter(true);

			containerView.startAnimation(exitAnim);
			translucentView.startAnimation(fadeAnim);

			exitAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					AddAccountActivity.this.setResult(resultCode, data);
					AddAccountActivity.this.finish();
					ActivityTransition.applyTransition(AddAccountActivity.this, 0, 0);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}


	@Override
	public void finish() {
		// Every finish path, including the animated one and the fast repeated back, comes through
		// here and resumes AuthApiProxy first.
		AuthApiProxy.getInstance().onResume(getApplicationContext());
		super.finish();
	}

	@Override
	public void onSwipeMoved(float startOffset, float offset) {
		// The keyboard is hidden as soon as a swipe moves and again when it finishes.
		KeyboardUtil.hideKeyboard(this);
	}

	@Override
	public void onSwipeFinished() {
		KeyboardUtil.hideKeyboard(this);
	}

	/**
	 * Scans from the end of the fragment list and returns the first fragment that is added and
	 * visible; null when the list is null or none qualifies.
	 */
	public android.support.v4.app.Fragment getCurrentFragment() {
		List<android.support.v4.app.Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (int i = fragments.size() - 1; i >= 0; --i) {
				android.support.v4.app.Fragment f = fragments.get(i);
				if (f != null && f.isAdded() && f.isVisible()) {
					return f;
				}
			}
		}
		return null;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
									final Intent data) {
		// Forwarded to AuthApiProxy before super, which passes the result on to fragments.
		AuthApiProxy.getInstance().onActivityResult(getApplicationContext(), requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		try {
			// Presses within the 800 ms window finish at once, skipping page handling and the exit
			// animation. Any exception in this method is logged rather than propagated.
			if(ClickGuard.isWithinWindow(backPressTimes, 800L)){
				finish();
				return;
			}


			// Otherwise a page that handles back (BackHandler) acts first, then one page is popped;
			// on the last page the sheet closes with the animation, RESULT_OK and no data.
			if(!BackStackUtils.dismissDialogFragments( getSupportFragmentManager() )){
				finishWithAnimation(Activity.RESULT_OK, null);
			}

		} catch (Exception e) {
			LogWrapper.warn(TAG, "onBackPressed", e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Page-end tracking keyed by the class name, paired with the page-start call in onResume.
		Common.getQdas().onPageEnd(getClass().getName());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The keyboard is hidden on every resume.
		KeyboardUtil.hideKeyboard(this);
		
		Common.getQdas().onPageStart(getClass().getName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		AuthApiProxy.getInstance().init(getApplicationContext());
	}
}
