/*
 * A ViewPager whose height follows its measured width by a set aspect ratio, showing one picture
 * per page. The pictures come from a list of URLs and are loaded with Glide. setAspectRatio
 * changes the numbers that onMeasure reads the next time it measures.
 */
package io.almezo.common;

import android.content.Context;
import android.util.AttributeSet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *  bp.setAspectRatio(3, 2); // set expected aspect ratio
 *
 */
public class BannerPager extends ViewPager {

	/**
	 * The 1:1 default makes the pager square until setAspectRatio is called.
	 */
	private int mAspectRatioX = 1;
	private int mAspectRatioY = 1;

	public BannerPager(Context context) {
		super(context);
	}

	public BannerPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * x is used as an integer divisor in onMeasure, so it must not be zero.
	 */
	public void setAspectRatio(int x, int y) {
		mAspectRatioX = x;
		mAspectRatioY = y;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first measure only supplies the width, from which the height is worked out.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int parentWidth = getMeasuredWidth();
		// Height = width*y/x. For example, width 1080 with ratio 3:2 gives 720. The product is
		// cast to int before the integer division, so any remainder is dropped.
		int parentHeight = (int)((double) parentWidth * (double) mAspectRatioY) / mAspectRatioX;

		// Measures the pages again at that height, so that they fill the pager.
		super.onMeasure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY));
	}

	/**
	 * Shows one picture a page, loaded from each URL in turn.
	 */
	public void setUrls(final List<String> urls) {
		// The adapter keeps the given list and reads its size and items whenever the pager asks
		// for them.
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so a view matches
				// only its own key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(container.getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// A placeholder picture is shown until the image at that URL has loaded.
				Glide.with(container.getContext()).load(urls.get(position)).placeholder(R.drawable.img_product_dft).into(imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the same view that instantiateItem added, so views for pages that are no
				// longer shown do not pile up in the container.
				container.removeView((View) object);
			}
		});
	}

	public interface BannerPagerDelegate {
		void ImageClicked(ArrayList<String> imgUrls, int currentPage);
	}
}
