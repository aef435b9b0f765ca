/*
 * Guards against repeated taps in two ways: one check uses a shared last-accepted time, and the
 * other uses a caller-owned array as a sliding window of recent hit times.
 */
package accountx;

import android.os.SystemClock;

public class ClickGuard {
    
    private static long lastClickTime;  

    public static boolean isRapidClick() {  
        long time = System.currentTimeMillis();
        long elapsed = time - lastClickTime;
        // A tap within 1000 ms of the last accepted one is rejected and lastClickTime is left
        // unchanged, so a burst of taps never extends the window.
        if (elapsed > 0 && elapsed <= 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }  

    public static boolean isWithinWindow(long[] mHits, long windowMs) {
        // Shifting left drops the oldest hit. With a 3-element array, true means the last three
        // hits all fell within windowMs.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mHits[mHits.length - 1] - mHits[0] > windowMs) {
            return false;
        }
        return true;
    }  

}
