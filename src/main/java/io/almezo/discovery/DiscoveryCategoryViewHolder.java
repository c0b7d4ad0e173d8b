/*
 * Holds one category tile with its image and name, and draws either a category or, when given
 * null, a fixed "all" tile with its own icon. Taps anywhere on the tile go to the
 * ItemClickListener given at construction, together with the tile's adapter position.
 */
package io.almezo.discovery;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Category;

public class DiscoveryCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView mImage;
    private TextView mName;
    private ItemClickListener mItemClickListener;

    public DiscoveryCategoryViewHolder(View itemView, ItemClickListener itemClickListener) {
        super(itemView);
        this.mItemClickListener = itemClickListener;
        mImage = itemView.findViewById(R.id.image);
        mName = itemView.findViewById(R.id.name_text);
        itemView.setOnClickListener(this);
    }

    public void bind(Context context, Category newFav) {
        if (newFav == null){
            // Glide is cleared before a local image is set, so a load still pending from an
            // earlier bind of this recycled view cannot replace it.
            Glide.clear(mImage);
            mImage.setImageResource(R.drawable.ic_categoey_all);
            mName.setText("全部");
        }else {
            mName.setText(newFav.name);

            // Categories without an asset get the gray placeholder instead of a remote image.
            if (newFav.asset != null) {
                Glide.with(context)
                        .load(newFav.asset.remoteUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mImage);
            } else {
                Glide.clear(mImage);
                mImage.setImageResource(R.drawable.qm_logo_gray);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
