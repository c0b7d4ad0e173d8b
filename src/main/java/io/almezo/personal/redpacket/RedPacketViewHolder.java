/*
 * Holds the views of one packet row and fills them in bind. Rows for unusable packets are disabled
 * and their selection mark is hidden. Clicks on the row view are passed to the listener together
 * with the holder's adapter position.
 */
package io.almezo.personal.redpacket;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.models.RedPacket;
import io.almezo.personal.R;

public class RedPacketViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
   /**
    * Can be null, in which case clicks are dropped.
    */
   public ItemClickListener mListener;
   //抵扣金额
   private TextView Money;
   //抵用券标题
   private TextView Title;
   //使用范围
   private TextView UseRule;
   //生效时间
   private TextView Time;
   /**
    * Unit label next to the amount; it is enabled and disabled together with the other texts.
    */
   private TextView Unit;

   //整个item
   private View RedPacketItem;
   //是否被选中
   private ImageView mIsSelect;

    public RedPacketViewHolder(View itemView,ItemClickListener itemListener) {
        super(itemView);
        mListener = itemListener;

        Time = itemView.findViewById(R.id.time);
        Title = itemView.findViewById(R.id.title);
        Money = itemView.findViewById(R.id.money);
        Unit = itemView.findViewById(R.id.unit);

        UseRule = itemView.findViewById(R.id.use_rule);
        RedPacketItem = itemView.findViewById(R.id.red_packet_item);

        mIsSelect = itemView.findViewById(R.id.is_select);
        // Only the row view gets a click handler, which is why the fragment checks for this view
        // id.
        RedPacketItem.setOnClickListener(this);
    }

    public void bind(RedPacket redPacket) {
        if (redPacket == null)
            return;
        //红包无法使用:不可点击,并且所有颜色发生变化
        if (!redPacket.usable) {
                RedPacketItem.setEnabled(false);
                Time.setEnabled(false);
                Title.setEnabled(false);
                UseRule.setEnabled(false);
                Money.setEnabled(false);
                Unit.setEnabled(false);
                mIsSelect.setVisibility(View.GONE);
        } else{
                RedPacketItem.setEnabled(true);
                Time.setEnabled(true);
                Title.setEnabled(true);
                UseRule.setEnabled(true);
                Money.setEnabled(true);
                Unit.setEnabled(true);
                mIsSelect.setVisibility(View.VISIBLE);
        }
        if (redPacket.isSelect) {
            mIsSelect.setSelected(true);
        } else{
            mIsSelect.setSelected(false);
        }
        Title.setText(redPacket.name);
        // Shows the validity period as the begin date, "至", then the end date, both formatted by
        // the shared date format.
        Time.setText(QmDateFormatter.dateFormat.format(redPacket.beginTime) + "至" + QmDateFormatter.dateFormat.format(redPacket.endTime));
        Money.setText(redPacket.firstValue + "");
        // The text is reset first because holders are reused. Types other than "NewUser" and
        // "FullDown" leave it empty, and "FullDown" with secondValue 100 shows "满100元可用".
        UseRule.setText("");
        if (redPacket.type.equals("NewUser")) {
            UseRule.setText("全额抵用");
        }
        if (redPacket.type.equals("FullDown")) {
            UseRule.setText("满" + redPacket.secondValue + "元可用");
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener!=null){
            // The position may be -1 if the row is no longer bound; the fragment's onItemClick
            // rejects it.
            mListener.onItemClick(v,getAdapterPosition());
        }
    }
}
