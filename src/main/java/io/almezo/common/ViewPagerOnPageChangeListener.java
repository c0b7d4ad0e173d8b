package io.almezo.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;

import androidx.viewpager.widget.ViewPager;

import io.almezo.search.adapter.ProductDetailMediaPagerAdapter;

import java.util.ArrayList;

/**
 * Drives a "pull to detail" hint past the last image. Dragging more than 30% beyond it rotates the
 * arrow and swaps the label, and dropping back reverses both. When released while settling, the
 * pager snaps back to the last image.
 */
public class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener{
    int currPosition = 0;
    boolean canJump = false;
    boolean canLeft = true;

    /**
     * These flags alternate so each rotation runs once per threshold crossing. The first allows
     * the 0→180 turn and the second the 180→360 turn; each animation's end re-arms the other.
     */
    boolean canTurnArrowForward = true;
    boolean canTurnArrowBack = false;

    ProductDetailMediaPagerAdapter imageAdapter;
    ArrayList images;
    private Activity mActivity;
    private BannerPager mBP;

    public ViewPagerOnPageChangeListener(ProductDetailMediaPagerAdapter imageAdapter, ArrayList images, Activity activity, BannerPager bannerPager) {
        super();
        this.imageAdapter = imageAdapter;
        this.images = images;
        this.mActivity = activity;
        this.mBP = bannerPager;

    }

    /**
     * This method will be invoked when the current page is scrolled, either as part
     * of a programmatically initiated smooth scroll or a user initiated touch scroll.
     *
     * @param position             Position index of the first page currently being displayed.
     *                             Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Per ViewPager, a nonzero offset at the last image means a page past the images is being
        // revealed.
        if (position == images.size() - 1) {
            // For example, at offset 0.5 the arrow turns 0→180 over 500 ms and then the label
            // changes.
            if (positionOffset > 0.3) {
                canJump = true;

                if (imageAdapter.mArrowImage != null && imageAdapter.mSlideText != null && this.canTurnArrowForward) {

                    // Cleared before starting, so repeated scroll callbacks during the same drag
                    // start no extra animations.
                    this.canTurnArrowForward = false;
                    ObjectAnimator animator = ObjectAnimator.ofFloat(imageAdapter.mArrowImage, "rotation", 0, 180);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            imageAdapter.mSlideText.setText("松开跳到详情");
                            canTurnArrowBack = true;
                        }
                    });
                    animator.setDuration(500).start();
                }
            } else if (positionOffset <= 0.3 && positionOffset > 0) {
                canJump = false;
                if (imageAdapter != null && imageAdapter.mArrowImage != null && imageAdapter.mSlideText != null && this.canTurnArrowBack) {
                    canTurnArrowBack = false;
                    ObjectAnimator animator = ObjectAnimator.ofFloat(imageAdapter.mArrowImage, "rotation", 180, 360);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            imageAdapter.mSlideText.setText("继续滑动跳到详情");
                            canTurnArrowForward = true;
                        }
                    });
                    animator.setDuration(500).start();
                }
            }

            canLeft = false;
        } else {
            canLeft = true;
        }
    }

    /**
     * This method will be invoked when a new page becomes selected. Animation is not
     * necessarily complete.
     *
     * @param position Position index of the new selected page.
     */
    @Override
    public void onPageSelected(int position) {
        currPosition = position;
    }

    /**
     * Called when the scroll state changes. Useful for discovering when the user
     * begins dragging, when the pager is automatically settling to the current page,
     * or when it is fully stopped/idle.
     *
     * @param state The new scroll state.
     * @see ViewPager#SCROLL_STATE_IDLE
     * @see ViewPager#SCROLL_STATE_DRAGGING
     * @see ViewPager#SCROLL_STATE_SETTLING
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // Posting defers setCurrentItem until after this callback, pulling the pager back from the
        // extra page to the last image.
        if (currPosition == images.size() - 1 && !canLeft && state == ViewPager.SCROLL_STATE_SETTLING) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mBP.setCurrentItem(images.size() - 1);
                }
            });
        }
    }
}
