/*
 * Feeds a list of ShopPreference objects to a RecyclerView, building each holder from one row
 * layout and leaving binding to ShopFavoriteItemViewHolder.bind. The adapter holds the caller's
 * list itself, so changes show after the caller notifies it.
 */
package io.almezo.shop.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;

import io.almezo.common.ItemClickListener;
import io.almezo.models.ShopPreference;
import io.almezo.shop.R;

import java.util.ArrayList;

/**
 * 店铺收藏Adapter
 */
public class ShopFavoritesAdapter extends RecyclerView.Adapter<ShopFavoriteItemViewHolder> {

    private Context mContext;
    private ArrayList<ShopPreference> mList;

    private ItemClickListener mItemClickListener;

    /**
     * 构造函数
     * @param context 上下文
     * @param list 显示的列表数据
     */
    public ShopFavoritesAdapter(Context context, ArrayList<ShopPreference> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public ShopFavoriteItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Fresco is initialized on every holder creation, before the row layout is inflated.
        Fresco.initialize(mContext);
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shop_my_vip, parent, false);

        // Holders keep the listener given here, so setItemClickListener must run before rows are
        // created; holders made earlier keep whatever listener was set then.
        return new ShopFavoriteItemViewHolder(itemView, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(final ShopFavoriteItemViewHolder holder, int position) {
        ShopPreference preference = mList.get(position);
        holder.bind(mContext, preference);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * 列表单击监听事件
     * @param listener ItemClickListener
     */
    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }
}
