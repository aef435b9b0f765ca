/*
 * Clips a ViewGroup's content to a rounded rectangle or circle and can draw a border. The
 * constructor reads the RcLayout attributes. updateClipPath rebuilds the path and the hit region
 * from the size minus the padding, so it must run before draw or isTouchOutside can rely on them.
 * draw ends with canvas.restore(), so the caller must have saved the canvas before drawing the
 * children; the DST_IN pass then keeps only the content inside the path.
 */
package accountx;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class RoundCornerHelper {

    private Path path;
    private Paint paint;
    private int strokeWidth;
    private int strokeColor;
    private Region region;
    private boolean isCircle;

    private float[] cornerRadii = new float[8];
    private int insetMargin = 10;

    public RoundCornerHelper(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, AccountResources.StyleableRes.RcLayout);

        isCircle = ta.getBoolean(AccountResources.StyleableRes.RcLayout_isCircle, false);

        int corner = ta.getDimensionPixelSize(AccountResources.StyleableRes.RcLayout_corner, 0);
        // Each corner falls back to corner, which itself defaults to 0.
        int cornerTopLeft = ta.getDimensionPixelSize(AccountResources.StyleableRes.RcLayout_cornerTopLeft, corner);
        int cornerTopRight = ta.getDimensionPixelSize(AccountResources.StyleableRes.RcLayout_cornerTopRight, corner);
        int cornerBottomLeft = ta.getDimensionPixelSize(AccountResources.StyleableRes.RcLayout_cornerBottomLeft, corner);
        int cornerBottomRight = ta.getDimensionPixelSize(AccountResources.StyleableRes.RcLayout_cornerBottomRight, corner);

        setCorners(cornerTopLeft, cornerTopRight, cornerBottomLeft, cornerBottomRight);
        ta.recycle();

        path = new Path();
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        region = new Region();
    }

    public void setCorners(int leftTop, int rightTop, int leftBottom, int rightBottom) {
        // Path radii go in x,y pairs clockwise from the top left: top left, top right, bottom
        // right, bottom left. That is why the bottom arguments land in reverse order.
        cornerRadii[0] = cornerRadii[1] = leftTop;
        cornerRadii[2] = cornerRadii[3] = rightTop;
        cornerRadii[4] = cornerRadii[5] = rightBottom;
        cornerRadii[6] = cornerRadii[7] = leftBottom;
    }

    public void draw(Canvas canvas) {
        if (strokeWidth > 0) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            // The stroke is centered on the path edge, and the DST_IN fill below removes the outer
            // half, so doubling leaves strokeWidth visible inside.
            paint.setStrokeWidth(2 * strokeWidth);
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }

        // DST_IN keeps what is already drawn only where this fill covers it, which clips
        // everything to the path.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        canvas.restore();
    }

    public void updateClipPath(ViewGroup owner, int w, int h, int oldW, int oldH) {
        RectF bound = new RectF();
        bound.left = owner.getPaddingLeft();
        bound.top = owner.getPaddingTop();
        bound.right = w - owner.getPaddingRight();
        bound.bottom = h - owner.getPaddingBottom();

        path.reset();

        if (isCircle) {
            float r;
            // The radius is half the shorter side, so a 200×100 bound gives r = 50.
            if (bound.width() >= bound.height()) {
                r = bound.height() / 2;
            } else {
                r = bound.width() / 2;
            }
            // The center comes from the full view size with integer division, not from the padded
            // bound, so uneven padding moves the circle off the bound's center.
            PointF center = new PointF(w / 2, h / 2);
            path.addCircle(center.x, center.y, r, Path.Direction.CW);
            path.moveTo(-insetMargin, -insetMargin);
            path.moveTo(w + insetMargin, h + insetMargin);
        } else {
            path.addRoundRect(bound, cornerRadii, Path.Direction.CW);
        }
        // The region is the path clipped to the padded bound and serves only for hit testing.
        region.setPath(path, new Region((int) bound.left, (int) bound.top, (int) bound.right, (int) bound.bottom));
    }

    public void setCircle(boolean circle) {
        isCircle = circle;
    }

    public boolean isTouchOutside(MotionEvent e) {
        // Touch coordinates are truncated to int before the test.
        return !region.contains((int) e.getX(), (int) e.getY());
    }
}
