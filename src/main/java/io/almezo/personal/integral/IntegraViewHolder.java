/*
 * Shows one Integral record in a row. The constructor makes the whole item view clickable and
 * finds the time, amount and remark views. bind copies the record's fields into them as text, and
 * onClick hands the tapped view and the adapter position to the listener supplied at creation.
 */
package io.almezo.personal.integral;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.models.Integral;
import io.almezo.personal.R;

import java.text.DecimalFormat;

public class IntegraViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private QmDateFormatter dateFormatter;
    public ItemClickListener mListener;

    private TextView Time;
    private TextView Sum;
    private TextView Remark;

    public IntegraViewHolder(@NonNull View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        // The whole row, not one inner view, receives taps.
        itemView.setOnClickListener(this);
        Time = itemView.findViewById(R.id.time_tv);
        Sum = itemView.findViewById(R.id.integral_tv);
        Remark = itemView.findViewById(R.id.remark_tv);
    }

    public void bind(Integral item){
        if (item == null) {
           return;
        }
        // A null remark or time clears whatever text the reused view showed for an earlier row.
        if (item.remark != null){
            Remark.setText(item.remark);
        } else {
            Remark.setText("");
        }

        // Only a positive total gets a leading plus; zero and negative values print as plain
        // string concatenation. For example, 20 shows "+20" and -5 shows "-5".
        if (item.total > 0) {
            Sum.setText("+"+item.total);
        } else {
            Sum.setText(""+item.total);
        }
        if (item.time != null){
            Time.setText(item.time);
        } else {
            Time.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition returns NO_POSITION (-1) while an update is pending, and that value
        // is passed on unchanged.
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
