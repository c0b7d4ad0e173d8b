/*
 * Holds the views of one red-packet row. The constructor looks up the child views and sends clicks
 * on the item to the listener along with the adapter position. bind fills in the name, the
 * validity period, the amount and a usage-rule text from a RedPacket.
 */
package io.almezo.common.redpacket;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.common.R;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.models.RedPacket;

public class NewRedPacketViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView Time;

    private TextView Title;

    private TextView Money;

    private TextView UseRule;

    private View RedPacketItem;

    public ItemClickListener mListener;

    public NewRedPacketViewHolder(View itemView, ItemClickListener mListener) {
        super(itemView);
        this.mListener = mListener;
        Time = itemView.findViewById(R.id.time);
        Title = itemView.findViewById(R.id.title);
        Money = itemView.findViewById(R.id.money);
        UseRule = itemView.findViewById(R.id.use_rule);
        RedPacketItem = itemView.findViewById(R.id.red_packet_item);
        RedPacketItem.setOnClickListener(this);
    }

    public void bind(RedPacket redPacket) {
        if (redPacket == null) {
            return;
        }
        Title.setText(redPacket.name);
        // The period is the begin time and the end time, each formatted by
        // QmDateFormatter.dateFormat, joined with 至.
        String length = QmDateFormatter.dateFormat.format(redPacket.beginTime) + "至" + QmDateFormatter.dateFormat.format(redPacket.endTime);
        Time.setText(length);
        // The amount is firstValue turned into a string as-is, with no number formatting.
        Money.setText(redPacket.firstValue + "");
        // UseRule is set only for NewUser and FullDown. For any other type, the rule text is
        // left empty.
        UseRule.setText("");
        // type must be non-null, because equals is called on it directly.
        if (redPacket.type.equals("NewUser")) {
            UseRule.setText("全额抵用");
        }
        if (redPacket.type.equals("FullDown")) {
            // secondValue is the spending threshold. For example, secondValue 100 gives 满100元可用.
            UseRule.setText("满" + redPacket.secondValue + "元可用");
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The position is counted across the whole adapter, which also holds ticket rows.
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
