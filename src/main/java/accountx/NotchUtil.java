/*
 * Detects display notches and lets a window draw into the cutout on some vendor builds. getSupport
 * picks one NotchSupport per process: below Android O it is always the default, which reports no
 * notch and does nothing. From O on, the first matching vendor check among Huawei/Honor, Oppo,
 * Vivo and Xiaomi chooses the class. hasNotch, isNotchPortrait and applyCutout all go through that
 * instance, and applyCutout changes the window only when a notch is reported.
 */
package accountx;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class NotchUtil {

	private static NotchSupport support;
	public static NotchSupport getSupport() {
		// Double-checked lazy choice; the chosen instance, and the answer it caches, serve every
		// later call.
		if (support == null) {
			synchronized (NotchSupport.class) {
				if (support == null) {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
						if (VendorUtil.isHuaweiOrHonor()) {
							support = new HuaweiNotchSupport();
						} else if (VendorUtil.isOppo()) {
							support = new OppoNotchSupport();
						} else if (VendorUtil.isVivo()) {
							support = new VivoNotchSupport();
						} else if (VendorUtil.isXiaomi()) {
							support = new MiuiNotchSupport();
						} else {
							support = new DefaultNotchSupport();
						}
					} else {
						support = new DefaultNotchSupport();
					}
				}
			}
		}
		return support;
	}

	public static void applyCutout(Window window) {
		if (window == null) {
			return;
		}
		if (hasNotch(window.getContext())) {
			getSupport().applyCutout(window);
		}
	}

	public static boolean hasNotch(Context app) {
		return getSupport().hasNotch(app);
	}

	public static boolean isNotchPortrait(Context app) {
		// False in landscape even on a notched device.
		return hasNotch(app) && app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	interface NotchSupport {
		void applyCutout(Window window);
		boolean hasNotch(Context app);
	}

	static class DefaultNotchSupport implements NotchSupport {
		@Override
		public void applyCutout(Window window) {
		}

		@Override
		public boolean hasNotch(Context app) {
			return false;
		}
	}

	static class HuaweiNotchSupport implements NotchSupport {
		/**
		 * null means not yet checked; each vendor class caches its first answer, so later calls
		 * ignore the Context they are given.
		 */
		private Boolean supported;

		@Override
		public void applyCutout(Window window) {
			if (window == null) {
				return;
			}

			try {
				Context context = window.getContext();
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				// When the app's meta-data sets android.notch_support to true, the window is left
				// alone; otherwise the flag is added through the vendor LayoutParamsEx wrapper
				// around the window's attributes.
				boolean notchSupport = appInfo.metaData.getBoolean("android.notch_support", false);
				if (!notchSupport) {
					WindowManager.LayoutParams params = window.getAttributes();
					Class<?> layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
					Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
					Object layoutParamsExObj = con.newInstance(params);
					Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
					method.invoke(layoutParamsExObj, 0x00010000);
				}

			} catch (Exception e) {
				// Any failure, such as an absent vendor class, is logged under tag CutoutUtil
				// before the flag is applied, so the window keeps its attributes.
				LogWrapper.error("CutoutUtil", "displayHwCutout", e);
			}
		}

		@Override
		public boolean hasNotch(Context app) {
			if (supported == null) {
				// Set to false before the reflective call, so a failure is cached as no notch and
				// is not retried.
				supported = false;
				try {
					Class mNotchSupportClz = app.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
					Method mHasNotchInScreen = mNotchSupportClz.getMethod("hasNotchInScreen");
					// hasNotchInScreen is static, so the Class passed as receiver is ignored.
					supported = (Boolean) mHasNotchInScreen.invoke(mNotchSupportClz);
				} catch (Exception ex) {
				}
			}
			return supported;
		}
	}

	static class OppoNotchSupport implements NotchSupport {
		private Boolean supported;

		@Override
		public void applyCutout(Window window) {
		}

		@Override
		public boolean hasNotch(Context app) {
			if (supported == null) {
				// Answers from a vendor system feature in the PackageManager and caches the result
				// after the first lookup.
				supported = app.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
			}
			return supported;
		}
	}

	static class MiuiNotchSupport implements NotchSupport {
		private Boolean supported;

		@Override
		public void applyCutout(Window window) {
			if (window == null)
				return;

			try {
				Context context = window.getContext();
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				String notchConfig = appInfo.metaData.getString("notch.config");
				// Flags are added only when the app has no notch.config meta-data string;
				// Window.addExtraFlags is reached by reflection.
				if (notchConfig == null) {
					Method method = Window.class.getMethod("addExtraFlags", int.class);
					method.invoke(window, 0x00000100 | 0x00000200);
				}

			} catch (Exception e) {
				LogWrapper.error("CutoutUtil", "displayXmCutout", e);
			}
		}

		@Override
		public boolean hasNotch(Context app) {
			if (supported == null) {
				supported = false;
				try {
					Class systemProperties = Class.forName("android.os.SystemProperties");
					Method method = systemProperties
							.getDeclaredMethod("getInt", String.class, int.class);
					method.setAccessible(true);

					// Reads the system property ro.miui.notch through the hidden
					// SystemProperties.getInt with default 0; only exactly 1 counts as a notch,
					// and a failed lookup stays cached as false.
					supported = (Integer)method.invoke(null, "ro.miui.notch", 0) == 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return supported;
		}
	}

	static class VivoNotchSupport implements NotchSupport {
		private Boolean supported;

		@Override
		public void applyCutout(Window window) {
		}

		@Override
		public boolean hasNotch(Context app) {
			if (supported == null) {
				supported = false;
				try {
					ClassLoader classLoader = app.getClassLoader();
					Class FtFeature = classLoader.loadClass("android.util.FtFeature");
					Method method = FtFeature.getMethod("isFeatureSupport", int.class);
					// Calls the static vendor method FtFeature.isFeatureSupport with the given
					// constant; a failure leaves the cached false.
					supported = (Boolean) method.invoke(FtFeature, 0x00000020);
				} catch (Exception e) {
				}
			}
			return supported;
		}
	}
}
