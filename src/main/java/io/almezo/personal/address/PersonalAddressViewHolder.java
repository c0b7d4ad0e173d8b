/*
 * Holds the views of one address row and fills them from an Address in one of two modes chosen by
 * the adapter. In one mode the default button is active; in the other a selection marker shows and
 * the selected row cannot be deleted. Clicks on the edit, delete, default and row views all go to
 * one shared listener with the row's position, so the listener tells them apart by the clicked
 * view.
 */
package io.almezo.personal.address;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Address;
import io.almezo.personal.R;

public class PersonalAddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public View mDefaultText;
    public View mIsSelect;
    public TextView ItemDelete;
    public View IsDefault;
    public View ItemAddress;
    public View ItemEdit;

    public TextView AddressName;
    public TextView AddressPhone;
    public TextView AddressFull;

    public TextView Delete;

    private ItemClickListener mItemClickListener;

    public PersonalAddressViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);

        mItemClickListener = listener;

        IsDefault = itemView.findViewById(R.id.default_btn);
        ItemEdit = itemView.findViewById(R.id.edit_address);
        ItemAddress = itemView.findViewById(R.id.click_container);
        mDefaultText = itemView.findViewById(R.id.default_text);

        ItemDelete = itemView.findViewById(R.id.delete_address);
        AddressName = itemView.findViewById(R.id.name_text);
        AddressPhone = itemView.findViewById(R.id.phone_text);
        AddressFull = itemView.findViewById(R.id.address_text);
        mIsSelect = itemView.findViewById(R.id.is_select);

        ItemEdit.setOnClickListener(this);
        ItemDelete.setOnClickListener(this);
        IsDefault.setOnClickListener(this);
        ItemAddress.setOnClickListener(this);
    }

    /**
     * Each branch sets both states of every view it touches, because recycled holders keep
     * whatever the previous row left.
     */
    public void Bind(Address model, boolean isDefaultEnable, String selectAddressID) {
        // A missing receiver or address shows a fixed placeholder text instead.
        AddressName.setText((model.receiver != null) ? model.receiver : "未填写");
        AddressPhone.setText(model.telephone);
        AddressFull.setText((model.address != null) ? model.address : "未填写");
        if (isDefaultEnable) {
            mIsSelect.setVisibility(View.GONE);
            mDefaultText.setVisibility(View.VISIBLE);
            IsDefault.setClickable(true);
            if (model.isDefault) {
                IsDefault.setSelected(true);
            } else {
                IsDefault.setSelected(false);
            }
        } else {
            mIsSelect.setVisibility(View.VISIBLE);
            mDefaultText.setVisibility(View.GONE);
            IsDefault.setClickable(false);
            // Rows are matched by apiID, which must be non-null in this mode; the selected address
            // gets a disabled delete button in a different color.
            if (model.apiID.equals(selectAddressID)) {
                mIsSelect.setSelected(true);
                ItemDelete.setEnabled(false);
                ItemDelete.setTextColor(Color.parseColor("#999999"));
            } else {
                mIsSelect.setSelected(false);
                ItemDelete.setEnabled(true);
                ItemDelete.setTextColor(Color.parseColor("#fa8333"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are dropped.
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(v, getPosition());
        }
    }
}
