/*
 * Gives basket rows swipe-to-reveal. A horizontal drag slides a row's container left to show what
 * lies beneath it, and on release the row either snaps shut or settles open at 100dp. The listener
 * tracks two rows: the row under the current gesture, and at most one row left open. The next
 * touch closes the open row. While a row is open, its click_container is disabled so taps do not
 * trigger its normal click.
 */
package io.almezo.takeout.basket;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.almezo.takeout.R;

/*
The ItemTouchListener for Basket, include a slide-delete ...
 */
public class BasketItemTouchListener implements RecyclerView.OnItemTouchListener {
    private static final String TAG = "ItemTouchListener";

    /**
     * mChildView is the row the current gesture may drag. mActiveChildView is the row currently
     * left open. Both are cleared once their role ends.
     */
    View mChildView, mActiveChildView;
    RecyclerView mRecyclerView;
    /**
     * Pixel position of the last ACTION_DOWN. Later moves are measured from it.
     */
    double ix, iy;
    /**
     * Minimum travel, in pixels, before a move counts as a drag rather than a tap.
     */
    int touchSlop;

    /**
     * Density converts the dp constants (100, 40, 30) to pixels. For example, at density 2 the
     * open offset is 200px.
     */
    public BasketItemTouchListener(Context context, RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mRecyclerView.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * This field is declared after the constructor but is assigned there, before any touch event
     * arrives.
     */
    double density;


    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // If an item is already slid open, slide its container back.
                mChildView = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                // The down position is recorded even when the touch only closes an open row.
                ix = e.getX();
                iy = e.getY();
                // The margins are reset straight away, and the animation starts from -100dp back
                // to 0. On screen the row slides shut while its layout is already closed.
                if (mActiveChildView != null) {
                    View container = mActiveChildView.findViewById(R.id.container);
                    if (container == null) return false;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    container.setLayoutParams(params);
                    // For example, at density 3 the animation starts at -300px.
                    int dx = (int)(density * -100);
                    TranslateAnimation translateAnim = new TranslateAnimation(dx, 0, 0, 0);
                    translateAnim.setDuration(300);
                    Interpolator interpolator = AnimationUtils.loadInterpolator(rv.getContext(), android.R.interpolator.accelerate_decelerate);
                    translateAnim.setInterpolator(interpolator);
                    container.startAnimation(translateAnim);

                    // Touching another item: re-enable the clickable container of the open one and consume the event.
                    if (mChildView != mActiveChildView) {
                        View clickContainer = mActiveChildView.findViewById(R.id.click_container);
                        clickContainer.setEnabled(true);
                        clickContainer.setClickable(true);
                        mActiveChildView = null;
                        mChildView = null;
                        return true;
                    }
                    else {
                        // Touching the open row itself only closes it. A null mChildView stops
                        // this gesture from starting a new drag.
                        mChildView = null;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Make clear whether it is slider
                if (mChildView == null) break;

                // The gesture is taken over only when horizontal travel beats both the touch slop
                // and vertical travel. With slop 24, dx 30 and dy 10 it is intercepted; with dx 30
                // and dy 40 the list keeps scrolling. After true is returned, the rest of the
                // gesture goes to onTouchEvent.
                if (Math.abs(e.getX() - ix) > touchSlop && Math.abs(e.getX() - ix) > Math.abs(e.getY() - iy)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // This is reached when a gesture that closed an open row ends without a drag. The
                // row gets its clicks back, and nothing is left active.
                if (mActiveChildView != null) {
                    View clickContainer = mActiveChildView.findViewById(R.id.click_container);
                    if (clickContainer == null) return false;
                    clickContainer.setEnabled(true);
                    clickContainer.setClickable(true);
                    mActiveChildView = null;
                }
                break;
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Move the container with the finger, damped past the open position.
                if (mChildView == null) break;
                // A negative tx means the finger moved left from the down point.
                int tx = (int)(e.getX() - ix);
                View container = mChildView.findViewById(R.id.container);
                if (container == null) return;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                // Past the open position the drag is halved. At density 2 the limit is -200px, so
                // a finger at -260 gives -200 + (-60)/2 = -230.
                if (tx <= density * -100) {
                    tx = (int) (density * -100 + ((double) tx - density * -100) / 2);
                }
                // A rightward drag stops at 30dp, which is 60px at density 2.
                if (tx > density * 30) {
                    tx = (int) (density * 30);
                }
                // Equal and opposite side margins shift the container without changing its width.
                params.setMargins(tx, 0 , -tx, 0);
                container.setLayoutParams(params);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mChildView == null) break;
                container = mChildView.findViewById(R.id.container);
                if (container == null) return;
                params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                // ox is the on-screen offset before the snap. It becomes the animation's start
                // point.
                int ox = params.leftMargin;
                // Less than 40dp of leftward travel closes the row with an overshoot. At density
                // 2, a margin of -70 is above -80, so the row snaps shut.
                if (params.leftMargin > -40 * density) {
                    params.setMargins(0, 0, 0, 0);
                    container.setLayoutParams(params);
                    TranslateAnimation translateAnim = new TranslateAnimation(ox, 0, 0, 0);
                    translateAnim.setDuration(300);
                    Interpolator interpolator = AnimationUtils.loadInterpolator(rv.getContext(), android.R.interpolator.overshoot);
                    translateAnim.setInterpolator(interpolator);
                    container.startAnimation(translateAnim);
                    mChildView = null;
                    mActiveChildView = null;
                }
                else {
                    // Fully open: the container is shifted left by 100dp
                    tx = (int) (density * 100);
                    params.setMargins(-tx, 0 , tx, 0);
                    container.setLayoutParams(params);
                    // The layout now sits at -100dp, so the animation must start at the old offset
                    // relative to that. At density 2 an old margin of -150 gives -150 + 200 = 50,
                    // and the container eases from +50 to 0 without a jump.
                    ox = ox + tx;
                    TranslateAnimation translateAnim = new TranslateAnimation(ox, 0, 0, 0);
                    translateAnim.setDuration(300);
                    Interpolator interpolator = AnimationUtils.loadInterpolator(rv.getContext(), android.R.interpolator.accelerate_decelerate);
                    translateAnim.setInterpolator(interpolator);
                    container.startAnimation(translateAnim);
                    // The next ACTION_DOWN anywhere will close this row.
                    mActiveChildView = mChildView;

                    // disable the clickable container
                    View clickContainer = mActiveChildView.findViewById(R.id.click_container);
                    clickContainer.setEnabled(false);
                    clickContainer.setClickable(false);

                    mChildView = null;
                }

        }
    }

    /**
     * Nothing is reset here, so any drag state survives when a child asks the list not to
     * intercept.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
