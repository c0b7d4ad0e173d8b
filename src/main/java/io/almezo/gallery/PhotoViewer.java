/*
 * Builds a new full-screen Dialog on each show call, holding a ViewPager and a page counter. Each
 * page is an ImageView made on demand and filled by Glide. The adapter and the page listener both
 * read one private copy of the urls, and a tap on any page dismisses that same dialog. No state
 * outlives a call except the activity.
 */
package io.almezo.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import io.almezo.qmmarketandroid.R;

/**
 * Full-screen picture viewer: PhotoViewer.with(activity).show(urls, index) opens a dialog with
 * one page per url, starting at index. A tap on a picture, or back, closes it.
 */
public class PhotoViewer {

    /**
     * Used both as the dialog's context and as Glide's lifecycle owner.
     */
    private Activity mActivity;

    private PhotoViewer(Activity activity) {
        mActivity = activity;
    }

    public static PhotoViewer with(Activity activity) {
        return new PhotoViewer(activity);
    }

    /**
     * Does nothing for a null or empty list or a finishing activity. An index outside the list is
     * clamped to the first or last picture.
     */
    public void show(ArrayList<String> urls, int index) {
        if (urls == null || urls.isEmpty() || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Copies the list, so changes the caller makes after show cannot alter the page count
        // under the pager.
        final List<String> urlList = new ArrayList<>(urls);
        // Example: with 5 urls, index 7 becomes 4 and index -2 becomes 0.
        int start = Math.max(0, Math.min(index, urlList.size() - 1));

        final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_photo_viewer);
        dialog.setCancelable(true);

        ViewPager pager = dialog.findViewById(R.id.photo_viewer_pager);
        final TextView indexText = dialog.findViewById(R.id.photo_viewer_index);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urlList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own view, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new view is made per page and destroyItem removes it, so the pager holds only
                // pages near the current one.
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Glide.with(mActivity) ties the load to the activity's lifecycle.
                Glide.with(mActivity).load(urlList.get(position)).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based, so page 0 of 3 shows 1/3.
                indexText.setText((position + 1) + "/" + urlList.size());
            }
        });
        // Jumps without animation to the clamped start.
        pager.setCurrentItem(start, false);
        // Sets the counter directly, because for start 0 the current item does not change and no
        // selection event is sent.
        indexText.setText((start + 1) + "/" + urlList.size());
        // A single picture needs no page counter.
        indexText.setVisibility(urlList.size() > 1 ? View.VISIBLE : View.GONE);

        dialog.show();
    }
}
