/*
 * Clips its children to rounded corners or a circle, with the shape held by a RoundCornerHelper.
 * onSizeChanged gives the helper each new size so it can rebuild its clip path, and the corner and
 * circle setters invalidate the view to redraw. On API 27 and below, dispatchDraw draws the
 * children into an offscreen layer and the helper then draws over them. Touches outside the
 * rounded area are refused, and setEnableTouch(false) makes the layout take every gesture away
 * from its children.
 */
package com.qihoo360.accounts.ui.widget;

import accountx.RoundCornerHelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class RoundedFrameLayout extends FrameLayout {

    private RoundCornerHelper roundHelper;
    /**
     * When false, onInterceptTouchEvent claims every gesture, so no child receives touches.
     */
    private boolean              touchEnabled = true;

    public RoundedFrameLayout(Context context) {
        super(context);
        initHelper(context, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Returning true sends the gesture to this layout's own onTouchEvent instead of to a
            // child.
            return true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 圆角区域之外，取消事件，不越界
        if (roundHelper.isTouchOutside(ev)) {
            // Returning false declines the event; when this happens on a down event, the rest of
            // that gesture is not delivered to this layout or its children.
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    private void initHelper(Context context, AttributeSet attrs) {
        roundHelper = new RoundCornerHelper(context, attrs);
    }

    public void setRoundCorners(int topLeftPix, int topRightPix, int botLeftPix, int botRightPix) {
        // The helper receives the bottom corners as bottom-right, then bottom-left.
        roundHelper.setCorners(topLeftPix, topRightPix, botRightPix, botLeftPix);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // 9.0之下使用兼容处理
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                super.dispatchDraw(canvas);
            } else {
                canvas.saveLayer(new RectF(0,0,canvas.getWidth(), canvas.getHeight()), null, Canvas.ALL_SAVE_FLAG);
                super.dispatchDraw(canvas);
                roundHelper.draw(canvas);
            }
        } catch (Exception e) {
            // 忽略绘制异常
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        roundHelper.updateClipPath(this, w, h, oldw, oldh);
    }

    public void setCircle(boolean circle) {
        roundHelper.setCircle(circle);
        invalidate();
    }

    public void setEnableTouch(boolean enable) {
        touchEnabled = enable;
    }
}
