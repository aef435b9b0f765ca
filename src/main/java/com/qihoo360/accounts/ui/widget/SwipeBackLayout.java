/*
 * Drag-to-dismiss container. onInterceptTouchEvent lets touches through to the children until
 * startDragIfSwiping sees a mostly horizontal rightward move, and then it takes over the gesture.
 * While dragging, onTouchEvent shifts every child right by the drag distance and reports it to the
 * listener. On release, a drag past a third of the width finishes, and anything shorter or
 * cancelled snaps back through reset().
 */
package com.qihoo360.accounts.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Lets the user drag the sheet to the right. Released past a third of its width, it goes back
 * (the activity's onBackPressed); otherwise it returns to rest. reset() also returns it to rest.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface OnSwipeBackListener {
        /**
         * @param startOffset where the drag began (x in this layout)
         * @param offset      how far the content is moved to the right
         */
        void onSwipeMoved(float startOffset, float offset);

        void onSwipeFinished();
    }

    /**
     * The platform's minimum movement before a touch counts as a drag, scaled for the device
     * density.
     */
    private final int touchSlop;
    private OnSwipeBackListener listener;
    private float downX;
    private float downY;
    /**
     * The last drag distance, clamped to zero or more; it is read again at release to decide
     * whether the swipe finishes.
     */
    private float offset;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children keep receiving events until a swipe is detected. From then on this returns true
        // and the rest of the gesture comes to onTouchEvent.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfSwiping(ev);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Returning true on DOWN makes this view receive the rest of the gesture when no
                // child consumed the down event.
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfSwiping(ev);
                if (dragging) {
                    // Clamped at 0, so dragging left of the start never moves the content left:
                    // downX 100 with x 60 gives an offset of 0.
                    offset = Math.max(0, ev.getX() - downX);
                    moveContent(offset);
                    if (listener != null) {
                        listener.onSwipeMoved(downX, offset);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Only an UP past a third of the width finishes the swipe; with a width of 900
                    // the offset must exceed 300. A CANCEL always resets.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset > getWidth() / 3f) {
                        if (listener != null) {
                            listener.onSwipeFinished();
                        }
                        // Goes back only when the context is itself an Activity. After a finished
                        // swipe the content stays shifted, and reset() puts it back.
                        if (getContext() instanceof Activity) {
                            ((Activity) getContext()).onBackPressed();
                        }
                    } else {
                        reset();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void startDragIfSwiping(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // Starts only for rightward moves beyond the touch slop that are more than twice as
        // horizontal as vertical. With a slop of 16, dx 30 and dy 10 start a drag (30 > 20); dx 30
        // and dy 20 do not (30 < 40).
        if (!dragging && dx > touchSlop && dx > 2 * Math.abs(ev.getY() - downY)) {
            dragging = true;
        }
    }

    private void moveContent(float x) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child is translated rather than the layout itself, so this view's own bounds
            // keep receiving touch events.
            child.setTranslationX(x);
        }
    }

    /**
     * Puts the content back at rest.
     */
    public void reset() {
        dragging = false;
        offset = 0;
        moveContent(0);
    }
}
