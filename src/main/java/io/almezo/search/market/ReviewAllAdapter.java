/*
 * Binds review entries to the review layout and passes each one, with the context and optional
 * fragment, to ReviewViewHolder. Taps go to the listener set through setItemClickListener.
 */
package io.almezo.search.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.RemarkBean;
import io.almezo.search.R;

import java.util.ArrayList;

public class ReviewAllAdapter<T> extends RecyclerView.Adapter<ReviewViewHolder> {

    private Context context;
    private ArrayList<RemarkBean> mList;
    private BaseFragment mFragment;

    /**
     * Only this constructor sets the fragment; the other one leaves it null, and that null is
     * passed on to each holder.
     */
    public ReviewAllAdapter(Context context, BaseFragment fragment,ArrayList<RemarkBean> skus) {
        this.context = context;
        this.mList = skus;
        this.mFragment = fragment;
    }

    public ReviewAllAdapter(Context context, ArrayList<RemarkBean> skus) {
        this.context = context;
        this.mList = skus;
    }

    @NonNull
    @Override
    public ReviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_review, parent, false);
        return new ReviewViewHolder(context,view,mItemClickListener);

    }

    private ItemClickListener mItemClickListener;
    public void setItemClickListener(ItemClickListener listener){
        this.mItemClickListener = listener;
    }
    @Override
    public void onBindViewHolder(@NonNull ReviewViewHolder holder, int position) {
       // Null entries are skipped, leaving the recycled holder's earlier content on screen.
       RemarkBean sku = mList.get(position);
       if (sku == null)
            return;
        // The holder may receive a null fragment when the two-argument constructor was used.
        holder.Bind(sku,context,mFragment);

    }



    @Override
    public int getItemCount() {
        return mList.size();
    }

}
