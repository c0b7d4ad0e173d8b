/*
 * Shows one Flows record in a row. The constructor finds the date, time, sum, type and remark
 * views and makes the flows_item view clickable. bind fills those views from a record, and onClick
 * passes the tapped view and the holder's adapter position to the listener given at creation.
 */
package io.almezo.personal.earning;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.models.Flows;
import io.almezo.personal.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class FlowsViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
    /**
     * Shared by all holders; it prints one or two decimals, so 3 becomes "3.0" and 12.5 becomes
     * "12.5".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private QmDateFormatter dateFormatter;
    public ItemClickListener mListener;

    private View FlowsItem;
    private TextView Sum;
    private TextView Type;
    private TextView Remark;
    private TextView Date;
    private TextView Time;

    public FlowsViewHolder(@NonNull View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        Date = itemView.findViewById(R.id.flows_date_tv);
        Time = itemView.findViewById(R.id.flows_time_tv);
        Sum = itemView.findViewById(R.id.flows_sum_tv);
        Type = itemView.findViewById(R.id.flows_type_tv);
        Remark = itemView.findViewById(R.id.flows_remark_tv);
        FlowsItem = itemView.findViewById(R.id.flows_item);
        FlowsItem.setOnClickListener(this);
    }

    public void bind(Flows item){
        // A null record returns early and leaves the reused views showing the row bound before it.
        if (item == null) {
           return;
        }
        dateFormatter = QmDateFormatter.getInstance();

        Remark.setText(item.remark);
        // Only positive totals get an explicit plus sign, and DecimalFormat supplies the minus.
        // For example, 5 gives "+5.0", -2.5 gives "-2.5" and 0 gives "0.0", each followed by the
        // fixed currency suffix.
        if (item.total>0) {
            Sum.setText("+"+priceFormat.format(item.total)+"元");
        } else {
            Sum.setText(""+priceFormat.format(item.total)+"元");
        }

        // flowType must be non-null here; the "Withdrawing" type gets its own text color and every
        // other type is grey.
        if (item.flowType.equals("Withdrawing")) {
            Type.setTextColor(Color.parseColor("#ef813f"));
        } else {
            Type.setTextColor(Color.parseColor("#888888"));
        }

        Type.setText(item.typeName);
        String flotwsDate = dateFormatter.formatFlowsDate(item.time);
        String[] mDate = flotwsDate.split(" ");
        // Month-day and 24-hour hour:minute are both formatted from item.time in the device's
        // default time zone.
        Date.setText(new SimpleDateFormat("MM-dd").format(item.time));
        Time.setText(new SimpleDateFormat("HH:mm").format(item.time));

    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition can return RecyclerView.NO_POSITION while an adapter update is
        // pending, so the listener may receive -1.
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
