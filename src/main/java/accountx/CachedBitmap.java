/*
 * Wraps an Android Bitmap with two optional byte arrays, and reports whether the bitmap was
 * recycled and how many bytes all three hold together.
 */
package accountx;

import android.graphics.Bitmap;

public final class CachedBitmap {
    public static final Companion COMPANION = new Companion();
    private Bitmap bitmap;
    private byte[] primaryBuffer;
    private byte[] pathStrings;
    private int byteSize;

    public CachedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final boolean isRecycled() {
        Bitmap bitmap = this.bitmap;
        // A null bitmap counts as not recycled, so callers get false instead of a
        // NullPointerException.
        return bitmap != null ? bitmap.isRecycled() : false;
    }

    /**
     * Computed once and cached until it is non-zero.
     */
    public final synchronized int getByteSize() {
        // Zero marks the size as not yet computed, so a wrapper whose parts are all null or empty
        // is summed again on every call. The method is synchronized so two threads cannot both add
        // into byteSize. Example: a 100x100 ARGB_8888 bitmap on its own gives 40000.
        if (byteSize == 0) {
            if (bitmap != null) {
                byteSize += bitmap.getByteCount();
            }

            if (primaryBuffer != null) {
                byteSize += primaryBuffer.length;
            }

            if (pathStrings != null) {
                byteSize += pathStrings.length;
            }
        }

        return byteSize;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
