/*
 * Lets the user drag a row's container left to open it by 140dp, with one open row at a time.
 * onInterceptTouchEvent records where a press starts and which row is under it, and closes any
 * open row. On a mostly horizontal move past the touch slop, it disables the parent
 * SwipeRefreshLayout and claims the gesture. onTouchEvent then moves the container's margins with
 * the finger, and on release snaps the row shut or open. The RecyclerView's parent must be a
 * SwipeRefreshLayout. Each row needs a container with RelativeLayout params and a click_container.
 */
package io.almezo.shop.shared;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout.LayoutParams;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.almezo.shop.R;

public class FavShopItemTouchListener implements
        RecyclerView.OnItemTouchListener {
    private static final String TAG = "FavShopItemTouchListener";
    /**
     * Converts dp to pixels. At density 2, the 140dp open width is 280px.
     */
    double density;
    int touchSlop;
    RecyclerView mRecyclerView;
    /**
     * mChildView is the row under the current gesture. mActiveChildView is the row left open,
     * whose click area stays disabled.
     */
    View mActiveChildView, mChildView;

    private double ix, iy;


    public FavShopItemTouchListener(final Context context,
                                 final RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mRecyclerView
                .getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Null when the press lands outside every row, and then moves are ignored.
                mChildView = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                ix = e.getX();
                iy = e.getY();
                // Any press closes the open row: its margins reset at once and an animation slides
                // it in from -140dp.
                if (mActiveChildView != null) {
                    View container = mActiveChildView
                            .findViewById(R.id.container);
                    LayoutParams lp = (LayoutParams) container
                            .getLayoutParams();
                    lp.setMargins(0, 0, 0, 0);
                    container.setLayoutParams(lp);
                    TranslateAnimation an = new TranslateAnimation(
                            (int) (-140 * density), 0, 0, 0);
                    an.setDuration(300);
                    an.setInterpolator(rv.getContext(),
                            android.R.interpolator.accelerate_decelerate);
                    container.startAnimation(an);
                    // A press on a different row claims the gesture and forgets both rows, so that
                    // tap only closes. A press on the open row itself only drops mChildView, and
                    // the later release re-enables its click area.
                    if (mChildView != mActiveChildView) {
                        SwipeRefreshLayout srfl = (SwipeRefreshLayout) rv
                                .getParent();
                        srfl.setEnabled(true);
                        View clickView = mActiveChildView
                                .findViewById(R.id.click_container);
                        clickView.setEnabled(true);
                        clickView.setClickable(true);
                        mActiveChildView = null;
                        mChildView = null;
                        return true;
                    }
                    mChildView = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mChildView != null) {
                    // For example, with a slop of 24px, a move of dx 30 and dy 10 is claimed,
                    // while dx 30 and dy 40 is left for vertical scrolling.
                    if ((Math.abs(e.getX() - ix) > touchSlop)
                            && (Math.abs(e.getX() - ix) > Math.abs(e.getY()
                            - iy))) {
                        SwipeRefreshLayout srfl = (SwipeRefreshLayout) rv
                                .getParent();
                        srfl.setEnabled(false);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Reached only when the gesture was not claimed. It re-enables refresh and the
                // open row's click area.
                if (mActiveChildView != null) {
                    SwipeRefreshLayout srfl = (SwipeRefreshLayout) rv
                            .getParent();
                    srfl.setEnabled(true);
                    View clickView = mActiveChildView
                            .findViewById(R.id.click_container);

                    clickView.setEnabled(true);
                    clickView.setClickable(true);
                    mActiveChildView = null;
                }
                break;
            default:
                break;

        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if ((mChildView != null)) {
                    // dx is negative for a leftward drag.
                    int dx = (int) (e.getX() - ix);
                    View container = mChildView.findViewById(R.id.container);
                    LayoutParams lp = (LayoutParams) container
                            .getLayoutParams();
                    // Beyond the open width, the extra drag is halved to add resistance. At
                    // density 2, dx -400 becomes (-400+280)/2-280 = -340.
                    if (dx <= -140 * density) {
                        dx = (int) ((dx + 140 * density) / 2 - 140 * density);

                    }
                    // A rightward drag is capped at 30dp, which is 60px at density 2.
                    if (dx > density * 30) {
                        dx = (int) (density * 30);
                    }
                    // Opposite left and right margins shift the container while keeping its width.
                    lp.setMargins(dx, 0, -dx, 0);
                    container.setLayoutParams(lp);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mChildView != null) {
                    View container = mChildView.findViewById(R.id.container);
                    LayoutParams lp = (LayoutParams) container
                            .getLayoutParams();
                    int leftMargin = lp.leftMargin;
                    // The snap threshold is -40dp. At density 2 this is -80px, so a margin of -50
                    // closes and -100 opens.
                    if (lp.leftMargin > -40 * density) {
                        lp.setMargins(0, 0, 0, 0);
                        container.setLayoutParams(lp);
                        // The layout jumps to 0 and the animation starts from the old margin, so
                        // the jump looks like a slide with overshoot.
                        TranslateAnimation an = new TranslateAnimation(
                                leftMargin, 0, 0, 0);
                        an.setDuration(300);
                        an.setInterpolator(rv.getContext(),
                                android.R.interpolator.overshoot);
                        container.startAnimation(an);
                        SwipeRefreshLayout srfl = (SwipeRefreshLayout) rv
                                .getParent();
                        srfl.setEnabled(true);
                        mActiveChildView = null;
                        mChildView = null;
                    } else {
                        lp.setMargins(-(int) (140 * density), 0,
                                (int) (140 * density), 0);
                        container.setLayoutParams(lp);
                        // The row is laid out at -140dp, and the animation starts at 140dp plus
                        // the margin so it begins where the finger left it. At density 2 with
                        // margin -100, the offset of 180 puts the row visually at -100.
                        TranslateAnimation an = new TranslateAnimation(
                                (int) (140 * density) + leftMargin, 0, 0, 0);
                        an.setDuration(300);
                        an.setInterpolator(rv.getContext(),
                                android.R.interpolator.accelerate_decelerate);
                        container.startAnimation(an);
                        View clickView = mChildView
                                .findViewById(R.id.click_container);
                        // The open row's click area is disabled until a later press or an
                        // unclaimed release re-enables it.
                        clickView.setEnabled(false);
                        clickView.setClickable(false);
                        mActiveChildView = mChildView;
                        mChildView = null;
                    }
                }
                break;

        }
    }

    /**
     * Requests from children to stop interception are ignored.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

}
