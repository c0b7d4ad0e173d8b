/*
 * A ViewPager of ad images whose height follows its measured width by a settable ratio plus an
 * extra pixel amount. setUrls installs a fresh inner adapter that makes one image page per URL, or
 * a single placeholder page when the list is null or empty. Every page sends its clicks to the
 * pager, which reports the pager itself and the current page index to the listener.
 */
package io.almezo.discovery.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import io.almezo.common.ItemClickListener;
import io.almezo.common.SquareImageView;
import io.almezo.discovery.R;

import java.util.List;

public class DiscoveryAdPager extends ViewPager implements View.OnClickListener {
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private int mExtra = 0;
    private List<String> mUrls;
    private MyAdapter mAdapter;

    private ItemClickListener mItemClickListener;

    public DiscoveryAdPager(Context context) {
        super(context);
    }

    public DiscoveryAdPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int x, int y, int extra) {
        // Used by onMeasure and by pages made after this call; existing pages keep the ratio they
        // were given. x must not be zero because the height is divided by it.
        mAspectRatioX = x;
        mAspectRatioY = y;
        mExtra = extra;
    }

    //增加点击监听器
    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setUrls(List<String> list) {
        mUrls = list;
        // Replacing the adapter rebuilds every page from the new list and returns to the first
        // page.
        mAdapter = new MyAdapter();
        setAdapter(mAdapter);
        setCurrentItem(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();

        // The int cast applies before the division. With width 1080, ratio 16:5 and extra 0, the
        // height is 5400/16 = 337.
        int height = (int) ((double) width * mAspectRatioY) / mAspectRatioX + mExtra;
        setMeasuredDimension(width, height);
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // Reports the pager's current page rather than the clicked view, because each page
            // uses this pager as its click listener.
            mItemClickListener.onItemClick(this, getCurrentItem());
        }
    }

    class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // A null or empty list still yields one page, so the placeholder image can show.
            if (mUrls == null || mUrls.size() == 0) {
                return 1;
            } else {
                return mUrls.size();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // ViewPager passes itself as the container, so this cast holds for pages it manages.
            DiscoveryAdPager pager = (DiscoveryAdPager)container;
            View view = (View)object;
            pager.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SquareImageView imageView = new SquareImageView(container.getContext());

            imageView.setOnClickListener(DiscoveryAdPager.this);
            imageView.setAspectRatio(mAspectRatioX, mAspectRatioY, mExtra);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            if (mUrls == null || mUrls.size() == 0) {
                imageView.setImageResource(R.drawable.img_product_dft);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                String url = mUrls.get(position);
                Glide.with(getContext()).load(url).into(imageView);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            return imageView;
        }
    }
}
