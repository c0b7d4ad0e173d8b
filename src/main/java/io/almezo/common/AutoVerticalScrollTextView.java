/*
 * Shows one line of text at a time and slides it vertically when the text changes. It is a
 * TextSwitcher that builds its two child TextViews through makeView. A pair of translate
 * animations, lasting 1200 ms and speeding up as they run, moves the old line out and the new line
 * in.
 */
package io.almezo.common;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public class AutoVerticalScrollTextView extends TextSwitcher implements
        ViewSwitcher.ViewFactory {

    private Context mContext;
    private Rotate3dAnimation mOutUp;
    private Rotate3dAnimation mInUp;

    public AutoVerticalScrollTextView(Context context) {
        this(context, null);
    }

    public AutoVerticalScrollTextView(Context context,
                                      AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        // The factory has to be set before anything else, because setFactory at once builds the
        // switcher's two children through makeView, and it must not be set again.
        setFactory(this);
        mInUp = createAnim(true, true);
        // Both animations are created with turnUp true, so in this class direction is always 1.
        mOutUp = createAnim(false, true);
        setInAnimation(mInUp);
        setOutAnimation(mOutUp);
    }

    /**
     * @param turnIn true for the incoming text, false for the outgoing one
     * @param turnUp true to move upwards
     * @return Animation
     */
    private Rotate3dAnimation createAnim(boolean turnIn,
                                         boolean turnUp) {
        Rotate3dAnimation animation = new Rotate3dAnimation(
                turnIn, turnUp);
        animation.setDuration(1200L);
        // With fillAfter false, neither view keeps the end transform once the animation is over.
        animation.setFillAfter(false);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(mContext);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.LEFT);
        textView.setTextSize(16.0F);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(Color.parseColor("#333333"));
        return textView;
    }

    /**
     * Only puts back the two animations if others have replaced them; it changes no text itself,
     * and the caller then calls setText to run them.
     */
    public void next() {
        if (getInAnimation() != mInUp)
            setInAnimation(mInUp);
        if (getOutAnimation() != mOutUp)
            setOutAnimation(mOutUp);
    }

    /**
     * Despite its name, it only moves the view along the y axis by one full view height; it does
     * not rotate.
     */
    class Rotate3dAnimation extends Animation {
        // 是否旋转上
        private final boolean mTurnUp;
        // 是否旋上入
        private final boolean mTurnIn;
        // 中心点x
        private float mCenterX;
        // 中心点y
        private float mCenterY;
        // camera对象
        private Camera mCamera;

        public Rotate3dAnimation(boolean turnIn, boolean turnUp) {
            this.mTurnIn = turnIn;
            this.mTurnUp = turnUp;
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The camera is created here, so applyTransformation works only after the animation
            // framework has called initialize.
            mCamera = new Camera();
            // The full height and width are stored here, not half of them.
            mCenterY = getHeight();
            mCenterX = getWidth();
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation transformation) {
            float centerX = this.mCenterX;
            float centerY = this.mCenterY;
            Camera camera = this.mCamera;
            int direction;
            if (mTurnUp) {
                direction = 1;
            } else {
                direction = -1;
            }
            Matrix matrix = transformation.getMatrix();
            camera.save();
            // Incoming view: the offset is H*(t-1). With H=40 it is -40 at t=0, -20 at t=0.5 and 0
            // at t=1, so the view ends at rest. Outgoing view: the offset is H*t, going from 0 to
            // 40, so it leaves by one full height in the same direction.
            if (mTurnIn) {
                camera.translate(0.0F, direction * this.mCenterY
                        * (interpolatedTime - 1.0F), 0.0F);
            } else {
                camera
                        .translate(0.0F, direction * this.mCenterY * interpolatedTime, 0.0F);
            }
            camera.getMatrix(matrix);
            // save and restore keep each frame's translate from piling up on the shared camera.
            camera.restore();
            // Shifts the matrix so the camera transform is applied about the point (width, height)
            // stored in initialize.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
