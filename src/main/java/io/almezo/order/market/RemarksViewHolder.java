/*
 * Binds one product row of the remark list: the product name, thumbnail, price and count, up to
 * four picture slots, and an editable remark text. A tap on any slot is passed with the adapter
 * position to the ItemClickListener, which picks and uploads the picture. Bind rebuilds the slots
 * from the bean's imgList and attaches a TextWatcher that writes typed text back into the same
 * RemarkBean, so the list that gets submitted follows the edits without a separate save.
 */
package io.almezo.order.market;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.RemarkBean;
import io.almezo.order.R;

import java.text.DecimalFormat;

public class RemarksViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ItemClickListener mItemClickListener;
    public View mImgHintLayout;

    private TextView mProductName;
    public TextView mProductCount;
    public TextView mProductPrice;
    public EditText mEditText;

    public ImageView mUpImage2, mUpImage3, mUpImage4;
    public ImageView mUpImage1;
    private ImageView mProductImg;

    /**
     * Shows at most two decimals and drops trailing zeros: 12.50 shows as "12.5", and 3.0 shows as
     * "3".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.##");

    /**
     * Position of the row whose text field was last released after a touch. Until that happens it
     * stays -1, and the watcher writes nothing into the bean.
     */
    private int index = -1;

    /**
     * The watcher from the latest Bind, kept so the next Bind can detach it before calling
     * setText. Otherwise setText on a recycled row would be treated as an edit.
     */
    private TextWatcher mTextWatcher;

    public RemarksViewHolder(Context context, View view, ItemClickListener itemClickListener) {
        super(view);
        this.mItemClickListener = itemClickListener;

        mProductName = view.findViewById(R.id.product_name);
        mProductImg = view.findViewById(R.id.product_img);
        mUpImage1 = view.findViewById(R.id.img_0);
        mUpImage2 = view.findViewById(R.id.img_1);
        mUpImage3 = view.findViewById(R.id.img_2);
        mUpImage4 = view.findViewById(R.id.img_3);
        mProductCount = view.findViewById(R.id.product_count);
        mProductPrice = view.findViewById(R.id.product_price);
        mEditText = view.findViewById(R.id.edit_text);
        mImgHintLayout = view.findViewById(R.id.img_hint_layout);

        mUpImage1.setOnClickListener(this);
        mUpImage2.setOnClickListener(this);
        mUpImage3.setOnClickListener(this);
        mUpImage4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    public void Bind(final RemarkBean remarksBean, final Context context, final BaseFragment baseFragment, final int position) {
        // With a null bean the row keeps whatever it showed before.
        if (remarksBean == null) {
            return;
        }

        if (remarksBean.orderProduct != null) {
            mProductName.setText(remarksBean.orderProduct.productName);
            // The product picture is loaded at small size with no caching; without a picture, a
            // gray logo is shown and cached on disk.
            if (remarksBean.orderProduct.product.mainPicture != null) {
                Glide.with(context).load(remarksBean.orderProduct.product.mainPicture + AppState.PICTURE_SMALL).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(mProductImg);
            } else {
                Glide.with(context).load(R.drawable.qm_logo_gray).diskCacheStrategy(DiskCacheStrategy.ALL).into(mProductImg);
            }
            mProductPrice.setText(priceFormat.format(remarksBean.orderProduct.price) + "元");
            mProductCount.setText("x" + remarksBean.orderProduct.num);
        }

        // A recycled row starts again as the layout does: one empty slot and the hint.
        for (ImageView slot : new ImageView[]{mUpImage1, mUpImage2, mUpImage3, mUpImage4}) {
            Glide.clear(slot);
            slot.setImageResource(R.color.order_slot_empty);
            slot.setVisibility(slot == mUpImage1 ? View.VISIBLE : View.GONE);
        }
        mImgHintLayout.setVisibility(View.VISIBLE);

        // Each case falls through so that all earlier pictures are loaded as well
        switch (remarksBean.imgList.size()) {
            case 4:
                Glide.with(context).load(remarksBean.imgList.get(3) + AppState.PICTURE_SMALL).into(mUpImage4);
                mImgHintLayout.setVisibility(View.INVISIBLE);
            case 3:
                Glide.with(context).load(remarksBean.imgList.get(2) + AppState.PICTURE_SMALL).into(mUpImage3);
                if(mUpImage4.getVisibility()!=View.VISIBLE){
                    mUpImage4.setVisibility(View.VISIBLE);
                }
                mImgHintLayout.setVisibility(View.INVISIBLE);
            case 2:
                Glide.with(context).load(remarksBean.imgList.get(1) + AppState.PICTURE_SMALL).into(mUpImage2);
                if(mUpImage3.getVisibility()!=View.VISIBLE){
                    mUpImage3.setVisibility(View.VISIBLE);
                }
                mImgHintLayout.setVisibility(View.INVISIBLE);
            case 1:
                Glide.with(context).load(remarksBean.imgList.get(0) + AppState.PICTURE_SMALL).into(mUpImage1);
                if(mUpImage2.getVisibility()!=View.VISIBLE){
                    mUpImage2.setVisibility(View.VISIBLE);
                }
                mImgHintLayout.setVisibility(View.INVISIBLE);
                break;
        }

        // The position is recorded when the finger lifts. Returning false lets the EditText still
        // handle focus and the cursor.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    index = position;
                }
                return false;
            }
        });

        String content = remarksBean.content;
        mEditText.removeTextChangedListener(mTextWatcher);
        mEditText.setText(content);
        mTextWatcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // When the touched row is this one and non-empty text is about to change, content
                // is cleared first. afterTextChanged writes it back only if the new text is
                // non-empty, so deleting the last character leaves content null.
                if (index >= 0 && s.length() > 0) {
                    if (index == position) {
                        remarksBean.content = null;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().trim() != null) {
                    // Non-empty text is copied into the bean only when the last touched row is the
                    // row this watcher was bound for.
                    if (s.toString().length() > 0) {
                        if (index >= 0) {
                            if (s.length() > 0) {
                                if (index == position) {
                                    String content = s.toString();
                                    remarksBean.content = content;
                                }
                            }
                        }
                    }
                }else{
                    remarksBean.content=null;
                }
            }
        };
        mEditText.removeTextChangedListener(mTextWatcher);
        // The watcher is attached after setText, so the bean's own text is not written back as an
        // edit.
        mEditText.addTextChangedListener(mTextWatcher);
    }
}
