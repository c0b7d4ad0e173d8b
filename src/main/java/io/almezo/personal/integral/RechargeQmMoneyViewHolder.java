/*
 * Shows one Recharge option in a row. The constructor finds the amount, price and check-mark views
 * and makes recharge_item clickable. bind writes the amount and price text, then sets the check
 * mark and selected state from isSelect only while the list is enabled. onClick reports the tapped
 * view and the adapter position to the listener.
 */
package io.almezo.personal.integral;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.models.Recharge;
import io.almezo.personal.R;

import java.text.DecimalFormat;

public class RechargeQmMoneyViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");
    private QmDateFormatter dateFormatter;
    public ItemClickListener mListener;

    private View mItem;
    private ImageView mIsSelect;
    private TextView mQmMoney;
    private TextView mPrice;

    public RechargeQmMoneyViewHolder(@NonNull View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        mQmMoney = itemView.findViewById(R.id.qm_money_tv);
        mPrice = itemView.findViewById(R.id.price_tv);
        mItem = itemView.findViewById(R.id.recharge_item);
        mIsSelect = itemView.findViewById(R.id.is_select);
        mItem.setOnClickListener(this);
    }

    public void bind(Recharge item, boolean enabled){
        if (item == null) {
            return;
        }
        // The num and price values are joined to fixed prefix and suffix text by plain
        // concatenation, without priceFormat.
        mQmMoney.setText(item.num+"币");
        mPrice.setText("售价:"+item.price+ "元");

        // When enabled, the check mark and the row's selected state follow item.isSelect;
        // INVISIBLE rather than GONE keeps the mark's space, so the layout does not shift.
        if (enabled) {
            if (item.isSelect) {
                mIsSelect.setVisibility(View.VISIBLE);
            } else {
                mIsSelect.setVisibility(View.INVISIBLE);
            }
            mItem.setSelected(item.isSelect);
        } else {
            // When disabled, the mark is always hidden, whatever isSelect says.
            mIsSelect.setVisibility(View.INVISIBLE);
        }
        // This runs last for both branches, so the row's enabled state always matches the flag
        // passed in.
        mItem.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        // The position is NO_POSITION (-1) if the tap arrives during a pending adapter update.
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
