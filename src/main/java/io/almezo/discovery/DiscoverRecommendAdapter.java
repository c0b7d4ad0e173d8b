/*
 * Binds recommended shops from a list shared with its owner to rows showing name, logo, order
 * count and address, and forwards row taps to an ItemClickListener. The list is held by reference,
 * so the owner edits it and calls a notify method; the adapter itself never changes it. The click
 * listener must be set before holders are created, because each holder keeps the listener it was
 * given at construction.
 */
package io.almezo.discovery;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.ItemClickListener;
import io.almezo.models.NewRecommendShop;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DiscoverRecommendAdapter extends RecyclerView.Adapter<DiscoverRecommendAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<NewRecommendShop> mList;
    private ItemClickListener mItemClickListener;
    private SimpleDateFormat sdf;

    public DiscoverRecommendAdapter(Context context, ArrayList<NewRecommendShop> recommends) {
        this.context = context;
        this.mList = recommends;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_new_discovery_shop, parent, false);
        // The listener current at this moment is fixed into the holder; a later
        // setItemClickListener call does not reach holders that already exist.
        return new MyViewHolder(view, mItemClickListener);
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NewRecommendShop newRecommendShop = mList.get(position);
        // A null entry leaves the recycled row showing whatever it was last bound to.
        if(newRecommendShop != null){
            holder.ShopName.setText(newRecommendShop.shop.name);

            if (newRecommendShop.shop.logoAsset != null) {
                Glide.with(context)
                        .load(newRecommendShop.shop.logoAsset.remoteUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.ShopImg);
            } else {
                // Clearing first cancels any Glide load still pending for this recycled view, so
                // an earlier shop's logo cannot land on top of the placeholder.
                Glide.clear(holder.ShopImg);
                holder.ShopImg.setImageResource(R.drawable.qm_logo_gray);
            }
            holder.OrderCount.setText("订单量：" + newRecommendShop.orderCount);
            holder.OrderCount.setText("订单量：" + newRecommendShop.shop.orderCount);
            holder.ShopAddress.setText("地址：" + newRecommendShop.shop.address);

        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View ShopItem;
        private ImageView ShopImg;
        private TextView ShopName;
        private TextView OrderCount;
        private TextView ShopAddress;
        public ItemClickListener mListener;


        public MyViewHolder(View itemView, ItemClickListener itemClickListener) {
            super(itemView);
            this.mListener = itemClickListener;
            ShopItem = itemView.findViewById(R.id.new_recommend_item);
            ShopImg = itemView.findViewById(R.id.shop_img);
            ShopName = itemView.findViewById(R.id.shop_name);
            OrderCount = itemView.findViewById(R.id.shop_order_count);
            ShopAddress = itemView.findViewById(R.id.shop_address);
            // Only the new_recommend_item view is clickable, and it is the view passed to
            // onItemClick, which is how the fragment tells these taps apart from scene taps.
            ShopItem.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if(mListener != null){
                // getAdapterPosition gives the row's current position in the adapter at the moment
                // of the tap.
                mListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

}
