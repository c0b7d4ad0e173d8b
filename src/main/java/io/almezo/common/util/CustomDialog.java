/*
 * Shows a full-window guide dialog that pages through the given image resources and closes once
 * the user reaches the last page. The constructor creates one ImageView per resource and hands
 * them to the inner pager adapter, which loads each image with Glide when its page is created. Two
 * paths dismiss the dialog: the AutoViewPager last-page swipe callback, and a touch listener that
 * dismisses on any touch while the last page is showing.
 */
package io.almezo.common.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.R;

import java.util.ArrayList;
import java.util.List;

public class CustomDialog extends Dialog {

    AutoViewPager viewpager;
    List<ImageView> viewList;
    int[] res = null;

    public CustomDialog(Context context, int[] res) {
        super(context, R.style.guid_dialog);

        this.setContentView(R.layout.main_guid);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        lp.y = 0;
        setParams(lp);
        viewList = new ArrayList<>();
        // Each guid_view layout is inflated only to take its ImageView. removeAllViews detaches
        // the image, so the pager container can add it later without it already having a parent.
        for (int i = 0; i < res.length; i++) {
            RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.guid_view, null);
            ImageView image = layout.findViewById(R.id.guid_iv);
            layout.removeAllViews();
            viewList.add(image);
        }
        // instantiateItem reads res[position], so res must be set before the adapter creates any
        // page.
        this.res = res;
        viewpager = this.findViewById(R.id.viewpager);
        viewpager.setAdapter(new MyPagerAdaper());
        viewpager.setOnLastMoveCallBack(new AutoViewPager.onLastMoveCallBack() {
            @Override
            public void onExecute() {
                dismiss();
            }

        });
        viewpager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This runs on every touch event, including ACTION_DOWN, so with a single image
                // the first touch dismisses the dialog. Returning false still lets the pager
                // handle the event.
                if (viewpager.getCurrentItem() == viewpager.getAdapter().getCount() - 1) {
                    dismiss();
                }
                return false;
            }
        });
    }

    private void setParams(WindowManager.LayoutParams lp) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        lp.height = outMetrics.heightPixels - outRect.top;
        lp.width = outMetrics.widthPixels;
    }


    class MyPagerAdaper extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView instance kept in viewList, so instantiateItem can add it
            // again if the page comes back.
            container.removeView(viewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageview = viewList.get(position);
            // Both the memory cache and the disk cache are skipped, so the image is decoded again
            // every time its page is instantiated.
            Glide.with(getContext()).load(res[position]).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageview);
            container.addView(imageview);
            return imageview;
        }

    }

}
