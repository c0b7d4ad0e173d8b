/*
 * Shows Recharge options in a RecyclerView. Each row's holder gets the click listener that is
 * current at creation. Every bind passes both the record and the adapter-wide enabled flag, so
 * each row's check mark and enabled state follow that flag. The list is held by reference and is
 * not copied.
 */
package io.almezo.personal.integral;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Recharge;
import io.almezo.personal.R;

import java.util.ArrayList;

public class RechargeListAdapter extends RecyclerView.Adapter<RechargeQmMoneyViewHolder> {
    private Context mContext;
    private ArrayList<Recharge> mList;
    private ItemClickListener mItemClickListener;
    /**
     * Defaults to false, so rows render disabled with no check mark until setEnabled(true) is
     * called.
     */
    private boolean mEnabled;

    public RechargeListAdapter(Context context, ArrayList<Recharge> list) {
        mContext = context;
        mList = list;
    }

    @NonNull
    @Override
    public RechargeQmMoneyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recharge, parent, false);
        return new RechargeQmMoneyViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RechargeQmMoneyViewHolder holder, int position) {
        Recharge item = mList.get(position);
        // Every bind reads the same flag, so all rows share one enabled state.
        holder.bind(item, mEnabled);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setItemClickListener(ItemClickListener listener){
        mItemClickListener = listener;
    }

    /**
     * This only stores the flag; rows already on screen keep their old look until the caller
     * notifies the adapter and they are bound again.
     */
    public void setEnabled(boolean enable){
        mEnabled = enable;
    }
}
