package io.almezo.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 *
 *  bp.setAspectRatio(3, 2); // set expected aspect ratio
 *
 */
public class BannerPager extends ViewPager {

	private int mAspectRatioX = 1;
	private int mAspectRatioY = 1;

	public BannerPager(Context context) {
		super(context);
	}

	public BannerPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAspectRatio(int x, int y) {
		mAspectRatioX = x;
		mAspectRatioY = y;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Must run first so that getMeasuredWidth holds the width chosen by the parent.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int parentWidth = getMeasuredWidth();
		// The integer division truncates. For example, width 1080 at 3:2 gives 720. An x of 0
		// throws ArithmeticException.
		int parentHeight = (int)((double) parentWidth * (double) mAspectRatioY) / mAspectRatioX;

		setMeasuredDimension(parentWidth, parentHeight);
	}

	public interface BannerPagerDelegate {
		void ImageClicked(ArrayList<String> imgUrls, int currentPage);
	}
}
