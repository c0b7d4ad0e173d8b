/*
 * Holds one tag cell sized from the screen width, shows the tag's name and picture, and reports
 * clicks on the cell through the listener with the holder's adapter position. Sizing happens once
 * in the constructor; bind only updates the text and image.
 */
package io.almezo.discovery.tag;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.common.util.DensityUtils;
import io.almezo.discovery.R;
import io.almezo.models.Tag;

public class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView mTagName;
    private ImageView mTagImage;
    private View mTagItem;
    /**
     * May be null, in which case clicks are ignored.
     */
    private ItemClickListener mItemClickListener;


    public TagViewHolder(View itemView, ItemClickListener itemClickListener, Activity activity) {
        super(itemView);
        mItemClickListener = itemClickListener;

        mTagImage = itemView.findViewById(R.id.tag_img);
        mTagName = itemView.findViewById(R.id.tag_name);
        mTagItem = itemView.findViewById(R.id.tag_item);

        mTagItem.setOnClickListener(this);

        ViewGroup.LayoutParams layoutParams = mTagItem.getLayoutParams();
        // Half the screen width minus 8dp, e.g. 1080 px wide at 3x density gives 540 - 24 = 516, a
        // cell height of 258 and an image width of 516 - 96 = 420.
        int width = (activity.getWindow().getWindowManager().getDefaultDisplay().getWidth()) / 2 - DensityUtils.dp2px(activity, 8);
        layoutParams.height = (width / 2);
        layoutParams.width = width;
        mTagItem.setLayoutParams(layoutParams);

        // The image is 32dp narrower than the cell; its height is left to the layout.
        width = (width - DensityUtils.dp2px(activity, 32));

        layoutParams = mTagImage.getLayoutParams();
        layoutParams.width = width;
        mTagImage.setLayoutParams(layoutParams);
    }

    public void bind(Activity activity, Tag tag) {
        if (tag == null) {
            // A null tag leaves the views showing whatever they last held.
            return;
        }
        mTagName.setText(tag.name);

        // Without a picture any pending load is cancelled and the image is cleared.
        if (tag.picture != null) {
            // Disk caching is turned off, so tag pictures are neither written to nor read from
            // Glide's disk cache.
            Glide.with(activity)
                    .load(tag.picture)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(mTagImage);
        } else {
            Glide.clear(mTagImage);
            mTagImage.setImageDrawable(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // The position can be RecyclerView.NO_POSITION while the holder is being removed; it
            // is passed on as is.
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
