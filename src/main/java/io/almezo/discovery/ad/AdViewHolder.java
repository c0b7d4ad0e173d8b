/*
 * Shows one ad row: an image sized to the screen width at a 16:5 ratio and loaded with Glide, plus
 * a divider line that is hidden on the last row. Clicks on the ad item area go to the shared
 * listener with the holder's adapter position.
 */
package io.almezo.discovery.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.AppState;
import io.almezo.common.ItemClickListener;
import io.almezo.discovery.R;
import io.almezo.models.Ad;

public class AdViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private View AdItem;
    private View AdLine;
    private ImageView mAdImage;
    private ItemClickListener mItemClickListener;

    public AdViewHolder(View itemView, ItemClickListener itemClickListener, Activity context) {
        super(itemView);

        mItemClickListener = itemClickListener;

        mAdImage = itemView.findViewById(R.id.ad_img);
        AdItem = itemView.findViewById(R.id.ad_item);
        AdLine = itemView.findViewById(R.id.ad_line);

        AdItem.setOnClickListener(this);

        // 图片按屏幕宽度 16:5 显示
        ViewGroup.LayoutParams lp = mAdImage.getLayoutParams();
        // For example, a width of 1080 gives a height of 1080*5/16 = 337, because integer division
        // drops the .5; the size is fixed once per holder.
        int width = context.getWindow().getWindowManager().getDefaultDisplay().getWidth();

        lp.height = width * 5 / 16;
        lp.width = width;
        mAdImage.setLayoutParams(lp);

    }

    /**
     * 绑定控制器和数据
     * @param ad
     */
    public void bind(Activity activity, Ad ad, boolean isLast) {
        // A null ad leaves the image and divider as the row's earlier binding set them.
        if (ad == null) {
            return;
        }

        // When there is no picture, any pending load is cleared and the image is emptied.
        if (ad.picture != null) {
            // The PICTURE_MID suffix is appended to the stored picture URL before loading, and
            // every cache level is kept on disk.
            Glide.with(activity).load(ad.picture + AppState.PICTURE_MID).diskCacheStrategy(DiskCacheStrategy.ALL).into(mAdImage);
        } else {
            Glide.clear(mAdImage);
            mAdImage.setImageDrawable(null);
        }
        if (isLast) {
            AdLine.setVisibility(View.GONE);
        } else {
            AdLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // With no listener set, clicks do nothing; the position can be
            // RecyclerView.NO_POSITION while the row is being removed.
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
