/*
 * Binds one RedPacket row: the title, a begin-to-end date range, the amount and a rule text chosen
 * by type, then enables or greys out the row according to the state code. Clicks on the whole row
 * and on the use-now button are passed, together with the holder's adapter position, to the
 * listener given at construction.
 */
package io.almezo.personal.redpacket;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.models.RedPacket;
import io.almezo.personal.R;

public class MyRedPacketViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    /**
     * May be null, in which case clicks are ignored.
     */
    public ItemClickListener mListener;

    private TextView Time;

    private TextView Title;

    private TextView Money;

    private TextView Unit;

    private TextView UseRule;

    private View RedPacketItem;

    private TextView UseNowBtn;

    private ImageView mLoseLable;

    private ImageView mUsedLable;

    public MyRedPacketViewHolder(View view, ItemClickListener listener) {
        super(view);

        mListener = listener;

        Time = view.findViewById(R.id.time);
        Title = view.findViewById(R.id.title);
        Money = view.findViewById(R.id.money);
        Unit = view.findViewById(R.id.unit);
        UseRule = view.findViewById(R.id.use_rule);
        RedPacketItem = view.findViewById(R.id.red_packet_item);
        UseNowBtn = view.findViewById(R.id.use_now);
        mLoseLable = view.findViewById(R.id.red_packet_lose_lable);
        mUsedLable = view.findViewById(R.id.red_packet_used_lable);

        // Both views share this handler; the listener tells them apart by view id.
        RedPacketItem.setOnClickListener(this);
        UseNowBtn.setOnClickListener(this);
    }

    public void bind(Context context, RedPacket red, String state) {
        // A null item returns before anything is set, so the recycled row keeps the previous
        // item's text and style.
        if (red == null) {
            return;
        }

        // "10" enables every view and shows only the use-now button, while "20" and "30" disable
        // the views and show the used or lose label instead. A state that matches none of these,
        // such as the adapter's default "0", leaves the enabled flags and visibility as last set
        // on this recycled view. state must be non-null.
        if (state.equals("10")) {
            RedPacketItem.setEnabled(true);
            Time.setEnabled(true);
            Title.setEnabled(true);
            UseRule.setEnabled(true);
            Money.setEnabled(true);
            Unit.setEnabled(true);

            UseNowBtn.setVisibility(View.VISIBLE);
            mLoseLable.setVisibility(View.GONE);
            mUsedLable.setVisibility(View.GONE);
        }

        if (state.equals("20")) {
            RedPacketItem.setEnabled(false);
            Time.setEnabled(false);
            Title.setEnabled(false);
            UseRule.setEnabled(false);
            Money.setEnabled(false);
            Unit.setEnabled(false);

            UseNowBtn.setVisibility(View.GONE);
            mLoseLable.setVisibility(View.GONE);
            mUsedLable.setVisibility(View.VISIBLE);
        }

        if (state.equals("30")) {
            RedPacketItem.setEnabled(false);
            Time.setEnabled(false);
            Title.setEnabled(false);
            UseRule.setEnabled(false);
            Money.setEnabled(false);
            Unit.setEnabled(false);

            UseNowBtn.setVisibility(View.GONE);
            mLoseLable.setVisibility(View.VISIBLE);
            mUsedLable.setVisibility(View.GONE);
        }

        Title.setText(red.name);
        Time.setText(QmDateFormatter.dateFormat.format(red.beginTime)
                + "至" + QmDateFormatter.dateFormat.format(red.endTime));
        // Concatenating with "" turns the number into text.
        Money.setText(red.firstValue + "");
        // red.type must be non-null. Any type other than these two leaves UseRule empty.
        UseRule.setText("");
        if (red.type.equals("NewUser")) {
            UseRule.setText("全额抵用");
        }
        if (red.type.equals("FullDown")) {
            UseRule.setText("满" + red.secondValue + "元可用");
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // getAdapterPosition returns -1 once the holder is no longer bound to an adapter item,
            // and that value is passed on unchanged.
            mListener.onItemClick(v, this.getAdapterPosition());
        }
    }
}
