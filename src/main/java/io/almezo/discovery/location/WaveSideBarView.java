package io.almezo.discovery.location;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Letter index bar for the city list: the letters A to Z stacked in a column at the right edge.
 * Touching or dragging along the column reports the letter under the finger; while the finger is
 * down the letters near it bulge to the left like a wave and a round bubble shows the letter
 * large. Touches left of the column are not handled, so a wide bar does not block what is
 * under it.
 */
public class WaveSideBarView extends View {

    /** Told of every change of the touched letter, including the first touch. */
    public interface OnTouchLetterChangeListener {
        void onLetterChange(String letter);
    }

    private static final String[] LETTERS = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    };

    private static final int TEXT_COLOR = Color.parseColor("#666666");
    private static final int SELECTED_COLOR = Color.parseColor("#E33030");

    private OnTouchLetterChangeListener mListener;

    private final Paint mLetterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBubbleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Width of the letter column at the right edge, in px. */
    private float mColumnWidth;
    /** Preferred height of one letter row, in px; the rows stretch when the view is taller. */
    private float mItemHeight;
    /** How far the letter under the finger moves left, in px. */
    private float mWaveAmplitude;
    /** Distance from the finger over which the wave fades out, in px. */
    private float mWaveRadius;
    private float mBubbleRadius;

    /** Index of the touched letter, or -1 when the bar is not touched. */
    private int mChoose = -1;
    /** Finger y while touching, in view coordinates. */
    private float mTouchY;
    private boolean mTouching;

    public WaveSideBarView(Context context) {
        this(context, null);
    }

    public WaveSideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveSideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mColumnWidth = dp(24);
        mItemHeight = dp(18);
        mWaveAmplitude = dp(18);
        mWaveRadius = dp(60);
        mBubbleRadius = dp(24);

        mLetterPaint.setTextSize(sp(12));
        mLetterPaint.setTextAlign(Paint.Align.CENTER);
        mLetterPaint.setColor(TEXT_COLOR);

        mBubblePaint.setColor(SELECTED_COLOR);
        mBubblePaint.setStyle(Paint.Style.FILL);

        mBubbleTextPaint.setTextSize(sp(24));
        mBubbleTextPaint.setTextAlign(Paint.Align.CENTER);
        mBubbleTextPaint.setColor(Color.WHITE);
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedWidth = (int) Math.ceil(mColumnWidth) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) Math.ceil(mItemHeight * LETTERS.length) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(wantedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wantedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    /** Height of one letter row as laid out: the content height shared by the 26 letters. */
    private float rowHeight() {
        int content = getHeight() - getPaddingTop() - getPaddingBottom();
        return content > 0 ? (float) content / LETTERS.length : mItemHeight;
    }

    /** Horizontal centre of the letter column. */
    private float columnCenterX() {
        return getWidth() - getPaddingRight() - mColumnWidth / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        float centerX = columnCenterX();
        Paint.FontMetrics fm = mLetterPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;

        for (int i = 0; i < LETTERS.length; i++) {
            float centerY = getPaddingTop() + row * i + row / 2f;
            float offset = 0;
            if (mTouching) {
                float distance = Math.abs(centerY - mTouchY);
                if (distance < mWaveRadius) {
                    // Cosine falloff: the full amplitude at the finger, none at mWaveRadius.
                    offset = (float) (mWaveAmplitude * (1 + Math.cos(Math.PI * distance / mWaveRadius)) / 2);
                }
            }
            mLetterPaint.setColor(i == mChoose ? SELECTED_COLOR : TEXT_COLOR);
            mLetterPaint.setFakeBoldText(i == mChoose);
            canvas.drawText(LETTERS[i], centerX - offset, centerY + baselineShift, mLetterPaint);
        }

        if (mTouching && mChoose >= 0) {
            // The bubble sits left of the bulge, at the finger's height kept inside the view.
            float bubbleX = centerX - mWaveAmplitude - mColumnWidth / 2f - mBubbleRadius;
            float bubbleY = Math.max(mBubbleRadius, Math.min(getHeight() - mBubbleRadius, mTouchY));
            canvas.drawCircle(bubbleX, bubbleY, mBubbleRadius, mBubblePaint);
            Paint.FontMetrics bfm = mBubbleTextPaint.getFontMetrics();
            canvas.drawText(LETTERS[mChoose], bubbleX, bubbleY - (bfm.ascent + bfm.descent) / 2f, mBubbleTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the letter column takes touches; the rest of a wide bar stays transparent
                // to them.
                if (event.getX() < getWidth() - getPaddingRight() - mColumnWidth * 1.5f) {
                    return false;
                }
                mTouching = true;
                requestParentDisallowIntercept(true);
                updateTouch(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTouching) {
                    updateTouch(event.getY());
                }
                return mTouching;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasTouching = mTouching;
                mTouching = false;
                mChoose = -1;
                requestParentDisallowIntercept(false);
                invalidate();
                return wasTouching;
            default:
                return mTouching;
        }
    }

    /** Moves the wave to y and reports the letter there if it differs from the last one. */
    private void updateTouch(float y) {
        mTouchY = y;
        int index = (int) ((y - getPaddingTop()) / rowHeight());
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        if (index != mChoose) {
            mChoose = index;
            if (mListener != null) {
                mListener.onLetterChange(LETTERS[index]);
            }
        }
        invalidate();
    }

    /** Keeps a scrolling parent from taking over the drag along the column. */
    private void requestParentDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
