/*
 * Shows one Inviter record in a top-level inviter row. The constructor finds the views and
 * registers this holder as the click handler for both the row and its sub_action view. bind writes
 * the masked account name and the timestamp, and onClick sends the tapped view and the adapter
 * position to the listener given at creation.
 */
package io.almezo.personal.earning;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.models.Inviter;
import io.almezo.personal.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class InviterViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private QmDateFormatter dateFormatter;
    public ItemClickListener mListener;

    private View mSubAction;
    private View FlowsItem;
    private TextView Remark;
    private TextView Date;
    private TextView Time;

    public InviterViewHolder(@NonNull View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        Date = itemView.findViewById(R.id.flows_date_tv);
        Time = itemView.findViewById(R.id.flows_time_tv);
        Remark = itemView.findViewById(R.id.inviter_remark_tv);
        mSubAction = itemView.findViewById(R.id.sub_action);
        FlowsItem = itemView.findViewById(R.id.flows_item);
        FlowsItem.setOnClickListener(this);
        // Both views share one handler and report the same position; the listener receives the
        // tapped view itself, so it can tell them apart by view id.
        mSubAction.setOnClickListener(this);
    }

    public void bind(Inviter item){
        if (item == null) {
           // Returning on null leaves the reused row's earlier text in place.
           return;
        }
        dateFormatter = QmDateFormatter.getInstance();

        // The username must be non-null and at least 11 characters long; only characters 0-2 and
        // 7-10 are shown, so "abcdefghijk" becomes "abc****hijk".
        Remark.setText("账号:"+item.toUser.username.substring(0, 3)+"****"+item.toUser.username.substring(7, 11)+"注册成功");
        String flotwsDate = dateFormatter.formatFlowsDate(item.time);
        String[] mDate = flotwsDate.split(" ");
        // Date and time come from item.time in the default time zone, as MM-dd and 24-hour HH:mm.
        Date.setText(new SimpleDateFormat("MM-dd").format(item.time));
        Time.setText(new SimpleDateFormat("HH:mm").format(item.time));

    }

    @Override
    public void onClick(View v) {
        // The listener may receive -1 (NO_POSITION) if the tap lands while an adapter update is
        // pending.
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
