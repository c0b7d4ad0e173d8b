/*
 * Shows the user's delivery addresses in a list and lets them add, edit, delete, pick one, or set
 * one as the default. Every resume reloads the list from the server into mList, which backs
 * mAdapter, and stores each address in DataStore. Item clicks are routed by the id of the clicked
 * child view. Adding and editing are handed to the host through mListener with the ADD_ADDRESS or
 * EDIT_ADDRESS key. Picking an address writes its apiID into the string list passed through
 * newInstance and pops the back stack.
 */
package io.almezo.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.data.DataStore;
import io.almezo.models.Address;
import io.almezo.models.AddressList;
import io.almezo.personal.address.PersonalAddressAdapter;

import java.util.ArrayList;

public class PersonalAddressFragment extends BaseFragment implements View.OnClickListener,ItemClickListener {


    public static final String TAG = "PersonalAddressFragment";

    private RecyclerView mRecyclerView;
    /**
     * Backing list shared with mAdapter; it is only changed in place, so the adapter keeps seeing
     * the same list object.
     */
    private ArrayList<Address> mList;
    private PersonalAddressAdapter mAdapter;
    private View mAddAction;
    /**
     * Keys passed to mListener.onFragmentInteraction so the host knows which action was asked for.
     */
    public static final String ADD_ADDRESS = "PersonalAddAddress";
    public static final String EDIT_ADDRESS = "PersonalEditAddress";
    private View mAddLoadLayout;
    private ImageView mAddLoadImg;
    /**
     * Caller-supplied list from the arguments; index 0 holds the apiID of the selected address,
     * and a pick replaces its contents.
     */
    private ArrayList<String> mMylist;
    private boolean mDefaultEnable;

    public PersonalAddressFragment() {
        // Required empty public constructor
    }

    /**
     * The list goes in under "list" and is read back with getStringArrayList in onCreate; the flag
     * is handed on to the adapter.
     */
    public static PersonalAddressFragment newInstance(ArrayList<String> param1,boolean defaultenable) {
        PersonalAddressFragment fragment = new PersonalAddressFragment();
        Bundle args = new Bundle();
        args.putSerializable("list",param1);
        args.putBoolean("DefaultEnable",defaultenable);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMylist = getArguments().getStringArrayList("list");
        }
        mDefaultEnable = getArguments().getBoolean("DefaultEnable");
        // List and adapter are built only once per instance, so a repeated onCreate keeps the
        // current data and the adapter.
        if (mList == null) {
            mList = new ArrayList<>();
            mAdapter = new PersonalAddressAdapter(mList,getActivity(),mDefaultEnable);
            // Pre-marks the caller's current choice, e.g. a list ["a12"] shows the address with
            // apiID a12 as selected.
            if(mMylist != null && mMylist.size()>0 ) {
                mAdapter.setSelectAddress(mMylist.get(0));
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_personal_address_list, container, false);
        setHasOptionsMenu(false);
        mAddAction = view.findViewById(R.id.add_btn);
        mAddAction.setOnClickListener(this);
        mAddLoadLayout = view.findViewById(R.id.add_img_layout);
        mAddLoadImg = view.findViewById(R.id.add_load_img);
        Glide.with(getContext()).load(R.drawable.ic_load_more).into(mAddLoadImg);
        mRecyclerView = view.findViewById(R.id.address_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // mAdapter was created in onCreate, which runs before this, so it is never null here.
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setItemClickListener(this);
        return view;
    }

    /**
     * Shows the loading layout, then replaces mList with the server items and caches each in
     * DataStore; a failure only hides the loader and shows a toast.
     */
    private void LoadFromApi(){
        mAddLoadLayout.setVisibility(View.VISIBLE);
        AlmezoVolleyClient.with(this).getUserAddresses(new AlmezoApiHandler<AddressList>() {
            @Override
            public void onSuccess(int statusCode, AddressList responseObject) {
                mAddLoadLayout.setVisibility(View.GONE);
                // Clearing first keeps repeated resumes from adding the same addresses twice.
                mList.clear();
                for (Address address : responseObject.items){
                    DataStore.from(getActivity()).StoreAddress(address);
                    mList.add(address);
                }
                mAdapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(int statusCode, String error) {
                mAddLoadLayout.setVisibility(View.GONE);
                // The callback can arrive after the fragment is detached, when there is no context
                // for a toast.
                if (getContext() != null){
                    Toast.makeText(getActivity(), "加载失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
       // Reloading on each resume shows changes made on the add or edit screens.
       LoadFromApi();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        final Intent i = new Intent();

        mListener.onFragmentInteraction(ADD_ADDRESS,i);
    }

    /**
     * The checks on the view id are independent ifs; only the branch matching the clicked child
     * runs.
     */
    @Override
    public void onItemClick(View view, final int position) {
        final Address address = mAdapter.getItem(position);
        if (view.getId() == R.id.edit_address) {
            Intent i = new Intent();
            i.putExtra("AddressID",address.apiID);
            mListener.onFragmentInteraction(EDIT_ADDRESS,i);
        }

        if(view.getId() == R.id.delete_address){
            //弹出确认对话框
            final AppCompatDialog dialog = new AppCompatDialog(getActivity());
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_delete);
            dialog.setCancelable(true);

            final View confirm = dialog.findViewById(R.id.btn_confirm);
            final View cancel = dialog.findViewById(R.id.btn_cancel);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (v.getId() == confirm.getId()) {
                        AlmezoVolleyClient.with(PersonalAddressFragment.this).deleteAddress(address.apiID, new AlmezoApiHandler<Address>() {
                            @Override
                            public void onSuccess(int statusCode, Address responseObject) {
                                DataStore.from(getActivity()).DeleteAddress(address);
                                // Looks the address up by apiID rather than by the clicked
                                // position, because a reload may have changed the list before the
                                // delete finished; only the first match is removed.
                                for (int i = 0; i < mList.size(); i++) {
                                    if (TextUtils.equals(address.apiID, mList.get(i).apiID)) {
                                        mList.remove(i);
                                        mAdapter.notifyItemRemoved(i);
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String error) {
                                if (getContext() != null){
                                    Toast.makeText(getActivity(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // Closes the dialog as soon as the request is sent, without waiting for
                        // the result.
                        dialog.dismiss();
                    }

                    if (v.getId() == cancel.getId()) {
                        dialog.dismiss();
                    }
                }
            };


            cancel.setOnClickListener(clickListener);
            confirm.setOnClickListener(clickListener);
            dialog.show();
        }

        if (view.getId() == R.id.click_container) {
            // With no list in the arguments the screen only manages addresses, so picking one does
            // nothing.
            if(mMylist == null)return;
            mMylist.clear();
            // Clearing first leaves exactly one id at index 0 for the caller to read.
            mMylist.add(0,address.apiID);
            mAdapter.setSelectAddress(address.apiID);
            mAdapter.notifyDataSetChanged();
            getFragmentManager().popBackStack();
        }

        if(view.getId() == R.id.default_btn) {
            final Address address1 = mList.get(position);
            // An address that is already the default sends no request.
            if (address1.isDefault) return;
            AlmezoVolleyClient.with(this).setDefaultAddress(address1.apiID, new AlmezoApiHandler<Address>() {
                @Override
                public void onSuccess(int statusCode, Address responseObject) {

                    // Clears the old default locally instead of reloading, so only address1 stays
                    // marked.
                    for (Address item : mList) {

                        if (item.isDefault) {
                            item.isDefault = false;
                        }
                    }

                    address1.isDefault = true;
                    mAdapter.notifyDataSetChanged();

                }

                @Override
                public void onFailure(int statusCode, String error) {
                    if (getContext() != null){
                        Toast.makeText(getActivity(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    @Override
    public String getTitle() {
        return "管理收货地址";
    }
}
