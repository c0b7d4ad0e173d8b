/*
 * Binds the remark field of a shop row and writes the edited text back into that Shop's remark.
 * Because holders are recycled, Bind swaps the text watcher on each call, so edits reach only the
 * shop that is bound at that moment.
 */
package io.almezo.order.basket;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Shop;
import io.almezo.order.R;

public class PrepayInputViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private EditText mRemarkEt;

    private ItemClickListener mItemClickListener;

    /**
     * The watcher now attached to mRemarkEt, kept so the next Bind can detach it.
     */
    private TextWatcher mTextWatcher;

    public PrepayInputViewHolder(View v, ItemClickListener l) {
        super(v);
        this.mItemClickListener = l;
        mRemarkEt = v.findViewById(R.id.remark_et);
    }

    @Override
    public void onClick(View view) {

        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(view, getAdapterPosition());
        }

    }

    public void Bind(final Shop shop, Context context) {

        TextWatcher tw = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Whitespace-only text clears the remark to null; any other text is stored
                // untrimmed. Example: "  " gives null and " ab " gives " ab ".
                if ((s.toString().trim().length() > 0)) {
                    if ((s.toString().length() > 0) && (s.length() > 0)) {
                        shop.remark = s.toString();
                    }
                } else {
                    shop.remark = null;
                }
                Log.e("viewHolder", shop.toString());
            }

            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
        // The old watcher is removed before setText, or it would copy the new shop's remark into
        // the previous shop. The new watcher is added after setText, so loading the text does not
        // fire it.
        if (mTextWatcher != null) {
            mRemarkEt.removeTextChangedListener(mTextWatcher);
        }
        mTextWatcher = tw;
        mRemarkEt.setText(shop.remark);
        mRemarkEt.addTextChangedListener(tw);
    }


}
