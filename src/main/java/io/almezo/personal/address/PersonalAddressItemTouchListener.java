/*
 * Adds swipe-to-reveal to the address list: dragging a row left slides its container view by
 * changing its margins, and on release the row either snaps back or snaps open by 100dp, with one
 * row open at a time. onInterceptTouchEvent watches each gesture, records the touched row in
 * mChildView and claims the gesture once it becomes a horizontal drag; onTouchEvent then moves and
 * settles that row. mActiveChildView holds the open row, whose click_container stays disabled
 * until it closes. The RecyclerView's parent must be a SwipeRefreshLayout; it is disabled from the
 * start of a swipe until the row is closed again, so pull-to-refresh does not fire.
 */
package io.almezo.personal.address;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.almezo.personal.R;

public class PersonalAddressItemTouchListener implements RecyclerView.OnItemTouchListener {

    private static final String TAG = "ItemTouchListener";

    /**
     * Row currently swiped open, or null when none is.
     */
    View mActiveChildView;
    /**
     * Row under the latest ACTION_DOWN; onTouchEvent drags it, and null means there is nothing to
     * drag.
     */
    View mChildView;

    /**
     * Coordinates of the ACTION_DOWN, the origin of every drag offset.
     */
    private double ix = 0;
    private double iy = 0;


    /**
     * Minimum movement in pixels before a drag counts as a swipe rather than a tap.
     */
    int touchSlop;

    /**
     * Display density, turning the dp distances below into pixels; for example 100dp is 200px at
     * density 2.
     */
    double density;

    RecyclerView mRecyclerView;

    public PersonalAddressItemTouchListener(Context context, RecyclerView view) {
        mRecyclerView = view;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) mRecyclerView.getContext().getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(metrics);

        density = metrics.density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mChildView = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                ix = e.getX();
                iy = e.getY();
                // A touch anywhere closes the item that is currently swiped open
                if (mActiveChildView != null) {
                    // Margins are reset at once and the animation starts 100dp to the left, so the
                    // row appears to slide shut from its open position.
                    View container = mActiveChildView.findViewById(R.id.container);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    lp.setMargins(0, 0, 0, 0);
                    container.setLayoutParams(lp);

                    int fromx = (int) (-100f * density);
                    TranslateAnimation translateAnimation = new TranslateAnimation(fromx, 0, 0, 0);
                    translateAnimation.setDuration(300);
                    translateAnimation.setInterpolator(rv.getContext(), android.R.interpolator.accelerate_decelerate);
                    container.startAnimation(translateAnimation);

                    // Touching elsewhere only closes the open row: returning true claims the
                    // gesture so the tap does not reach another row, and with mChildView cleared
                    // onTouchEvent ignores the rest of it. Touching the open row itself just stops
                    // that touch from dragging it, and ACTION_UP below does the cleanup.
                    if (mChildView != mActiveChildView) {
                        ((SwipeRefreshLayout) rv.getParent()).setEnabled(true);
                        View clickableView = mActiveChildView.findViewById(R.id.click_container);
                        clickableView.setEnabled(true);
                        clickableView.setClickable(true);
                        mActiveChildView = null;
                        mChildView = null;
                        return true;
                    }
                    mChildView = null;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Take over the gesture once it is clearly a horizontal swipe
                if (mChildView != null) {
                    double dx = e.getX() - ix;
                    double dy = e.getY() - iy;

                    // Short or mostly vertical moves are left to the list so it can scroll; with a
                    // slop of 16px, a move of dx 20, dy 10 is claimed, while dx 20, dy 30 is not.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        ((SwipeRefreshLayout) rv.getParent()).setEnabled(false);
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Typically reached after a tap on the open row itself, since a claimed gesture
                // ends in onTouchEvent instead; the row's click area is enabled again and the open
                // state cleared.
                if (mActiveChildView != null) {
                    ((SwipeRefreshLayout) rv.getParent()).setEnabled(true);
                    View v = mActiveChildView.findViewById(R.id.click_container);
                    v.setEnabled(true);
                    v.setClickable(true);
                    mActiveChildView = null;
                }
                break;
        }
        return false;
    }

    @Override
    public void onTouchEvent(final RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mChildView != null) {
                    // The offset goes into the margins as (dx, -dx), so the container shifts
                    // sideways without changing its width.
                    int dx = (int) (e.getX() - ix);
                    View container = mChildView.findViewById(R.id.container);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();

                    // Beyond the open position the drag moves at half speed; to the right it is capped
                    double limit = -100d * density;
                    // With density 2 the limit is -200px, so a finger offset of -300 becomes -200
                    // + (-100) / 2 = -250; offsets above 60px are clamped to 60.
                    if (dx <= limit) {
                        dx = (int) (limit + ((double) dx - limit) / 2f);
                    }
                    if (dx > 30d * density) {
                        dx = (int) (30d * density);
                    }
                    lp.setMargins(dx, 0, -dx, 0);
                    container.setLayoutParams(lp);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mChildView != null) {
                    View container = mChildView.findViewById(R.id.container);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    // Snap back when not swiped far enough, otherwise snap open
                    double selectLimit = -40d * density;
                    int dx = lp.leftMargin;
                    if (lp.leftMargin > selectLimit) {
                        lp.setMargins(0, 0, 0, 0);
                        container.setLayoutParams(lp);

                        // The animation starts at the release offset and ends at the new zero
                        // position, so the jump caused by resetting the margins is not seen.
                        TranslateAnimation translateAnimation = new TranslateAnimation(dx, 0, 0, 0);
                        translateAnimation.setDuration(300);
                        translateAnimation.setInterpolator(rv.getContext(), android.R.interpolator.overshoot);
                        container.startAnimation(translateAnimation);

                        ((SwipeRefreshLayout) rv.getParent()).setEnabled(true);
                        mActiveChildView = null;
                        mChildView = null;
                    } else {
                        // After the margin moves to -distance, the start offset dx + distance puts
                        // the view back where it was released; for example -120 + 200 = 80px right
                        // of the new position, sliding to 0.
                        int distance = (int) (density * 100d);
                        lp.setMargins(-distance, 0, distance, 0);
                        container.setLayoutParams(lp);

                        TranslateAnimation translateAnimation = new TranslateAnimation(dx + distance, 0, 0, 0);
                        translateAnimation.setDuration(300);
                        translateAnimation.setInterpolator(rv.getContext(), android.R.interpolator.accelerate_decelerate);
                        container.startAnimation(translateAnimation);

                        // The opened row becomes the active one, and its click area is disabled
                        // for as long as it stays open.
                        mActiveChildView = mChildView;
                        mChildView = null;

                        View v = mActiveChildView.findViewById(R.id.click_container);
                        v.setEnabled(false);
                        v.setClickable(false);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
    }
}
