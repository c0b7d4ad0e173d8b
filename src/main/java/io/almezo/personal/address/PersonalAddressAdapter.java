/*
 * Feeds a list of Address models into a RecyclerView, inflating item_personal_address for each row
 * and handing every row its model together with two adapter-wide settings: the mode flag and the
 * selected address ID. The click listener is read when a view holder is created, so it has to be
 * set before the list first lays out its rows.
 */
package io.almezo.personal.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Address;
import io.almezo.personal.R;

import java.util.ArrayList;

public class PersonalAddressAdapter extends RecyclerView.Adapter<PersonalAddressViewHolder> {

    private ItemClickListener mItemClickListener;
    /**
     * The caller's list is kept as given; item count and items are read from it on each call.
     */
    private ArrayList<Address> mData;
    private boolean mDefaultEnable;
    private String mSelectAddressID = "";

    private Context mContext;


    public PersonalAddressAdapter(ArrayList<Address> mData, Context context, boolean isDefaultEnable) {
        this.mContext = context;
        this.mData = mData;
        this.mDefaultEnable = isDefaultEnable;
    }

    public void setItemClickListener(ItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public Address getItem(int position) {
        return mData.get(position);
    }

    @Override
    public PersonalAddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_address, parent, false);
        return new PersonalAddressViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(PersonalAddressViewHolder holder, int position) {
        holder.Bind(mData.get(position), mDefaultEnable, mSelectAddressID);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Only stores the ID; rows show the new selection when they are next bound.
     */
    public void setSelectAddress(String addressID) {
        mSelectAddressID = addressID;
    }
}
