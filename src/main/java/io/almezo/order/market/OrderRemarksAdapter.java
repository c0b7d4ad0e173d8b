/*
 * Adapts a list of RemarkBean entries to rows inflated from item_do_remark. Drawing is handed to
 * RemarksViewHolder.Bind, which receives the item, the context, the owning fragment and the
 * position.
 */
package io.almezo.order.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.RemarkBean;
import io.almezo.order.R;

import java.util.ArrayList;

public class OrderRemarksAdapter<T> extends RecyclerView.Adapter<RemarksViewHolder> {
    private ArrayList<RemarkBean> mList;
    private Context context;

    private ItemClickListener mItemClickListener;
    private BaseFragment mFragment;

    public OrderRemarksAdapter(Context context, BaseFragment fragment, ArrayList<RemarkBean> list) {
        this.context = context;
        this.mList = list;
        this.mFragment = fragment;
    }

    @Override
    public RemarksViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_do_remark, parent, false);
        // The listener is read when the holder is created. It must be set through
        // setItemClickListener before the list first lays out, or existing holders never receive
        // it.
        return new RemarksViewHolder(context, view, mItemClickListener);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RemarksViewHolder holder, int position) {
        RemarkBean item = mList.get(position);
        // A null entry is skipped, and its holder is not rebound.
        if (item == null) return;
        holder.Bind(item, context, mFragment, position);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


}
