package io.almezo.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of strings: the selected one sits in the middle between two lines, the neighbours above
 * and below get smaller and fainter. Dragging or flinging moves the wheel and it settles on a
 * whole item; tapping a neighbour brings it to the middle. The list does not wrap around. When
 * the wheel settles on a different item the onSelectListener is told its index.
 */
public class PickerView extends View {

    /** Told the index of the new middle item whenever the wheel settles on a different one. */
    public interface onSelectListener {
        void onSelect(int position);
    }

    /** Items shown above and below the middle one when the height is wrap_content. */
    private static final int VISIBLE_SIDE_ITEMS = 2;

    private static final int SELECTED_COLOR = Color.parseColor("#333333");
    private static final int NORMAL_COLOR = Color.parseColor("#999999");
    private static final int LINE_COLOR = Color.parseColor("#DDDDDD");

    /** Display strings, a copy of the names given to setData. */
    private final List<String> mDataList = new ArrayList<>();
    /** IDs in the same order as mDataList, a copy of the ids given to setData. */
    private final List<String> mIdList = new ArrayList<>();
    /** Model objects given to the four-argument setData, kept in the same order. */
    private final List<Object> mObjectList = new ArrayList<>();
    /** Level tag given to the four-argument setData (1 province, 2 city); 0 otherwise. */
    private int mType;

    private int mCurrentSelected = -1;
    /** The item the listener last heard of, or that setData put in the middle. */
    private int mReportedSelected = -1;
    private onSelectListener mSelectListener;

    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mItemHeight;
    private float mMaxTextSize;
    private float mMinTextSize;

    /** Scroll position in px: item i is in the middle when it equals i * mItemHeight. */
    private float mScrollY;

    private float mLastY;
    private float mDownY;
    private boolean mDragging;
    private int mTouchSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mSettleAnimator;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mItemHeight = dp(40);
        mMaxTextSize = sp(18);
        mMinTextSize = sp(13);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(LINE_COLOR);
        mLinePaint.setStrokeWidth(Math.max(1f, dp(0.5f)));

        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Shows names, with ids as their IDs in the same order, and puts the middle item (index
     * size / 2) in the middle of the wheel. Does not call the listener. Both lists are copied, so
     * later changes to them show only after the next setData.
     */
    public void setData(List<String> names, List<String> ids) {
        mObjectList.clear();
        mType = 0;
        applyData(names, ids);
    }

    /**
     * Same as setData(names, ids), also keeping the model objects behind the names and the level
     * tag type (1 province, 2 city).
     */
    public void setData(List<?> objects, List<String> names, List<String> ids, int type) {
        mObjectList.clear();
        if (objects != null) {
            mObjectList.addAll(objects);
        }
        mType = type;
        applyData(names, ids);
    }

    private void applyData(List<String> names, List<String> ids) {
        stopSettling();
        mDataList.clear();
        if (names != null) {
            mDataList.addAll(names);
        }
        mIdList.clear();
        if (ids != null) {
            mIdList.addAll(ids);
        }
        mCurrentSelected = mDataList.isEmpty() ? -1 : mDataList.size() / 2;
        mReportedSelected = mCurrentSelected;
        mScrollY = mCurrentSelected < 0 ? 0 : mCurrentSelected * mItemHeight;
        // The wrap_content width follows the widest name.
        requestLayout();
        invalidate();
    }

    /**
     * Index of the middle item in the list last given to setData, or -1 when it is empty. While
     * the wheel is still settling this is the item it is settling on.
     */
    public int getCurrentSelected() {
        return mCurrentSelected;
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mTextPaint.setTextSize(mMaxTextSize);
        float widest = 0;
        for (String text : mDataList) {
            if (text != null) {
                widest = Math.max(widest, mTextPaint.measureText(text));
            }
        }
        int wantedWidth = (int) Math.ceil(widest + dp(32)) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) Math.ceil(mItemHeight * (VISIBLE_SIDE_ITEMS * 2 + 1))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(wantedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wantedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = centerY();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight() - dp(16);
        float halfHeight = getHeight() / 2f;

        // Lines above and below the middle row mark the selection.
        float lineTop = centerY - mItemHeight / 2f;
        float lineBottom = centerY + mItemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), lineTop, getWidth() - getPaddingRight(), lineTop, mLinePaint);
        canvas.drawLine(getPaddingLeft(), lineBottom, getWidth() - getPaddingRight(), lineBottom, mLinePaint);

        if (mDataList.isEmpty()) {
            return;
        }
        int middle = Math.round(mScrollY / mItemHeight);
        int range = (int) Math.ceil(halfHeight / mItemHeight) + 1;
        int first = Math.max(0, middle - range);
        int last = Math.min(mDataList.size() - 1, middle + range);
        for (int i = first; i <= last; i++) {
            float y = centerY + i * mItemHeight - mScrollY;
            // 0 in the middle, 1 at the top or bottom edge of the view.
            float fraction = Math.min(1f, Math.abs(y - centerY) / Math.max(halfHeight, 1f));
            mTextPaint.setTextSize(mMaxTextSize - (mMaxTextSize - mMinTextSize) * fraction);
            mTextPaint.setColor(i == middle ? SELECTED_COLOR : NORMAL_COLOR);
            mTextPaint.setAlpha((int) (255 - 175 * fraction));
            String text = mDataList.get(i) == null ? "" : mDataList.get(i);
            if (availableWidth > 0) {
                text = TextUtils.ellipsize(text, mTextPaint, availableWidth, TextUtils.TruncateAt.END).toString();
            }
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            canvas.drawText(text, centerX, y - (fm.ascent + fm.descent) / 2f, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopSettling();
                mDownY = event.getY();
                mLastY = mDownY;
                mDragging = false;
                requestParentDisallowIntercept(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                    mLastY = y;
                }
                if (mDragging) {
                    mScrollY = clampScroll(mScrollY - (y - mLastY));
                    mLastY = y;
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                int target;
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocity = mVelocityTracker.getYVelocity();
                    float projected = mScrollY;
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // A fling carries the wheel on by a quarter of a second's travel.
                        projected -= velocity * 0.25f;
                    }
                    target = Math.round(projected / mItemHeight);
                } else {
                    // A tap picks the row under the finger.
                    target = Math.round((mScrollY + event.getY() - centerY()) / mItemHeight);
                }
                releaseTouch();
                settleTo(target);
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                releaseTouch();
                settleTo(Math.round(mScrollY / mItemHeight));
                return true;
            default:
                return true;
        }
    }

    private void releaseTouch() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        requestParentDisallowIntercept(false);
    }

    /**
     * Animates the wheel to item index (clamped to the list) and tells the listener when it gets
     * there, if that is a different item from the one it last heard of. A settle that is stopped
     * early reports nothing.
     */
    private void settleTo(int index) {
        final int target = Math.max(0, Math.min(mDataList.size() - 1, index));
        mCurrentSelected = target;
        float end = target * mItemHeight;
        float distance = Math.abs(end - mScrollY);
        long duration = (long) Math.max(120, Math.min(600, distance / mItemHeight * 120));

        stopSettling();
        mSettleAnimator = ValueAnimator.ofFloat(mScrollY, end);
        mSettleAnimator.setDuration(duration);
        mSettleAnimator.setInterpolator(new DecelerateInterpolator());
        mSettleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScrollY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mSettleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mSettleAnimator == animation) {
                    mSettleAnimator = null;
                }
                if (mCanceled || target == mReportedSelected) {
                    return;
                }
                mReportedSelected = target;
                if (mSelectListener != null) {
                    mSelectListener.onSelect(target);
                }
            }
        });
        mSettleAnimator.start();
    }

    /**
     * Stops a running settle where it is, without a report; a new touch then starts from there.
     */
    private void stopSettling() {
        if (mSettleAnimator != null) {
            ValueAnimator animator = mSettleAnimator;
            mSettleAnimator = null;
            animator.cancel();
        }
    }

    private float clampScroll(float scrollY) {
        float max = (mDataList.size() - 1) * mItemHeight;
        return Math.max(0, Math.min(max, scrollY));
    }

    private void requestParentDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSettling();
        super.onDetachedFromWindow();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
