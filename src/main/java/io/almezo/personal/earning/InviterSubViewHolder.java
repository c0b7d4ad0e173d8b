/*
 * Shows one Inviter record in a sub-list row. The constructor finds the date, time and remark
 * views and makes flows_item clickable. bind writes a masked account name plus the record's
 * month-day and time, and onClick reports the tapped view and the adapter position to the
 * listener.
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

public class InviterSubViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private QmDateFormatter dateFormatter;
    public ItemClickListener mListener;

    private View FlowsItem;
    private TextView Remark;
    private TextView Date;
    private TextView Time;

    public InviterSubViewHolder(@NonNull View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        Date = itemView.findViewById(R.id.flows_date_tv);
        Time = itemView.findViewById(R.id.flows_time_tv);
        Remark = itemView.findViewById(R.id.inviter_remark_tv);
        FlowsItem = itemView.findViewById(R.id.flows_item);
        FlowsItem.setOnClickListener(this);
    }

    public void bind(Inviter item){
        // On a null record the reused row keeps its previous text.
        if (item == null) {
           return;
        }
        dateFormatter = QmDateFormatter.getInstance();

        // toUser and its username must be non-null, and the username must be at least 11
        // characters long, or substring throws. Characters 0-2 and 7-10 are kept around four
        // asterisks between a fixed prefix and suffix, so "abcdefghijk" shows as "abc****hijk".
        Remark.setText("账号:"+item.toUser.username.substring(0, 3)+"****"+item.toUser.username.substring(7, 11)+"注册成功");
        String flotwsDate = dateFormatter.formatFlowsDate(item.time);
        String[] mDate = flotwsDate.split(" ");
        // Both fields are formatted from item.time in the default time zone: two-digit month-day
        // and 24-hour hour:minute.
        Date.setText(new SimpleDateFormat("MM-dd").format(item.time));
        Time.setText(new SimpleDateFormat("HH:mm").format(item.time));

    }

    @Override
    public void onClick(View v) {
        // The position may be RecyclerView.NO_POSITION (-1) during a pending layout update.
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
