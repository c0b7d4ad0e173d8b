/*
 * Binds one recommended product to a row: the constructor finds the image, container, sold-out
 * label and add button, sizes the image from the window width, and sends clicks on the container
 * and the add button through this holder. bind loads the picture with Glide and shows either the
 * sold-out label or the add button. onClick passes the tapped view and the adapter position to the
 * shared ItemClickListener.
 */
package io.almezo.discovery.market;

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
import io.almezo.models.Product;

public class DiscoveryRecommentViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener {
    private ItemClickListener mItemClickListener;

    private ImageView mImage;
    private View SceneItem;

    private View SoldOutLabel;
    private View mActionAdd;

    public DiscoveryRecommentViewHolder(View itemView, ItemClickListener recyclerViewOnClickListener, Activity mContext) {
        super(itemView);
        mItemClickListener = recyclerViewOnClickListener;
        mImage = itemView.findViewById(R.id.recommend_img);
        SceneItem = itemView.findViewById(R.id.recommend_item);
        SoldOutLabel = itemView.findViewById(R.id.label_sold_out);
        mActionAdd = itemView.findViewById(R.id.action_add);
        SceneItem.setOnClickListener(this);
        // The image is sized once per holder, not on each bind: full window width and half that
        // height, so a 1080-pixel-wide window gives a 1080 by 540 image.
        ViewGroup.LayoutParams layout = mImage.getLayoutParams();
        int width = mContext.getWindow().getWindowManager().getDefaultDisplay()
                .getWidth();
        layout.height = width * 8 / 16;
        layout.width = width;
        mImage.setLayoutParams(layout);
        mActionAdd.setOnClickListener(this);
    }

    public void bind(Activity mContext, Product data) {
        if (data == null)
            return;

        // With no recommendPicture, the image from the previous bind is cleared.
        if (data.recommendPicture != null) {
            Glide.with(mContext).load(data.recommendPicture +AppState.PICTURE_MID).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(mImage);
        } else {
            Glide.clear(mImage);
            mImage.setImageDrawable(null);
        }

        // A stock count of zero or less hides the add button and shows the sold-out label. Each
        // branch sets both views because a recycled holder keeps the visibility from its last
        // bind.
        if (data.num <= 0) {
            mActionAdd.setVisibility(View.GONE);
            SoldOutLabel.setVisibility(View.VISIBLE);
        }else {
            SoldOutLabel.setVisibility(View.GONE);
            mActionAdd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (mItemClickListener != null) {
            // The container and the add button both report here, so the listener tells them apart
            // by the view it receives.
            mItemClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
