/*
 * Stops a pull-to-refresh layout from claiming a gesture that is mostly horizontal, so a
 * horizontally scrolling child can handle it. Each gesture is tracked from its down point; once
 * horizontal travel passes the touch slop, the rest of that gesture is left to the children.
 */
package io.almezo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    private float startX;
    private float startY;
    private final
    int mTouchSlop;
    private boolean mIsVpDragger;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsVpDragger) {
                    // Once marked horizontal, the gesture stays with the child until up or cancel
                    // resets the flag.
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                // Only horizontal distance is tested; other moves fall through to the refresh
                // layout's own interception logic.
                if (dx > mTouchSlop) {
                    mIsVpDragger = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_UP:
                mIsVpDragger = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
