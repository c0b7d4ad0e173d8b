package io.almezo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width: square by default, or width * y / x + extra
 * once setAspectRatio is called.
 */
public class SquareImageView extends ImageView {

    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private int mExtra;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int x, int y, int extra) {
        mAspectRatioX = x;
        mAspectRatioY = y;
        mExtra = extra;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, (int) ((double) width * mAspectRatioY) / mAspectRatioX + mExtra);
    }
}
