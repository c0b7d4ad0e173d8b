/*
 * Lets the user pick one product ticket, or none, from a list fetched from the server, and writes
 * the choice back into the string list held in the fragment's arguments. newInstance stores that
 * list, and onCreate decodes its first JSON entry as the earlier choice. onCreateView binds the
 * views, builds the adapter over mList and starts the fetch. The fetch splits tickets into usable
 * ones, whose product matches a selected basket product, and unusable ones, marks the earlier
 * choice and lists usable tickets first. A click on a ticket or on the no-use button rewrites the
 * argument list and pops the back stack.
 */
package io.almezo.personal.producttickets;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.Basket;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Product;
import io.almezo.models.ProductTicket;
import io.almezo.models.ProductTicketList;
import io.almezo.models.Shop;
import io.almezo.personal.R;

import java.util.ArrayList;

public class ProductTicketFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {

    public final static String TAG = "ProductTicketFragment";

    private View mNoUseBtn;
    private View mUsableHintLayout;
    private TextView mUsableCountTv;
    private View mNoUseHintLayout;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ProductTicketListAdapter mAdapter;
    /**
     * Backing list of the adapter built in InitView; it is only cleared and refilled in place, so
     * the adapter keeps the same reference.
     */
    private ArrayList<ProductTicket> mList;
    private ArrayList<ProductTicket> mUsableList;
    private ArrayList<ProductTicket> mUnUseList;

    private Gson mGson = new Gson();
    /**
     * Earlier choice decoded in onCreate; null when the argument list is empty, which the fetch
     * treats as "no ticket in use".
     */
    private ProductTicket mProductTicket;
    private View mNoProductTicket;
    /**
     * Result channel: it holds one ticket JSON after an item click and is emptied by the no-use
     * button.
     */
    private ArrayList<String> mJsonList;
    private ImageView mLoadMore;

    /**
     * The list may carry one JSON-encoded ProductTicket for the current choice; onCreate reads
     * only index 0.
     */
    public static ProductTicketFragment newInstance(ArrayList<String> list) {
        ProductTicketFragment fragment = new ProductTicketFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("List", list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ArrayList<>();
        mUsableList = new ArrayList<>();
        mUnUseList = new ArrayList<>();
        // Requires arguments set through newInstance, since size() is called on the returned list.
        mJsonList = getArguments().getStringArrayList("List");
        if (mJsonList.size() > 0) {
            mProductTicket = mGson.fromJson(mJsonList.get(0), ProductTicket.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_ticket_list, container, false);
        bindViews(view);
        InitView();
        // Must run after InitView, because the response callback touches mAdapter and the hint
        // views.
        DoRefesh();
        return view;
    }

    private void bindViews(View view) {
        mRecyclerView = view.findViewById(R.id.product_ticket_list);
        mNoUseBtn = view.findViewById(R.id.nonuse_btn);
        mNoUseHintLayout = view.findViewById(R.id.no_useable_hint_layout);
        mUsableHintLayout = view.findViewById(R.id.usable_hint_layout);
        mUsableCountTv = view.findViewById(R.id.usable_count_tv);
        mLoadMore = view.findViewById(R.id.load_img);
        mNoProductTicket = view.findViewById(R.id.no_use_layout);
        Glide.with(getContext()).load(R.drawable.ic_load_more).into(mLoadMore);
    }

    /**
     * 设置View
     */
    private void InitView() {
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new ProductTicketListAdapter(getContext(), mList);
        mRecyclerView.setAdapter(mAdapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mNoUseBtn.setOnClickListener(this);
        mAdapter.setItemClickListener(this);
        // Starts selected so the no-use button shows as chosen until the fetch finds an earlier
        // choice.
        mNoUseBtn.setSelected(true);
    }

    private void DoRefesh() {
        AlmezoVolleyClient.with(this).getProductTicketList("10", 0, 999, new AlmezoApiHandler<ProductTicketList>() {
            @Override
            public void onSuccess(int statusCode, ProductTicketList response) {
                // All three lists are cleared first so a repeated fetch does not duplicate rows.
                mList.clear();
                mUsableList.clear();
                mUnUseList.clear();
                if (response.items.size() != 0) {
                    ArrayList<Shop> shops = Basket.getSelectedShops();
                    // A ticket is usable when any product of any selected shop has state and
                    // isSelect true and an OriginalID equal to the ticket product's apiID.
                    // Example: with two selected shops where only the second holds the matching
                    // product, b turns true while scanning shop two and the ticket goes to
                    // mUsableList.
                    for (ProductTicket items : response.items) {
                        boolean b = false;
                        for (int i = 0; i < shops.size(); i++) {
                            ArrayList<Product> Products = Basket.getProductsByShopID(shops.get(i).apiId);
                            // Shops with no product list in the basket are skipped.
                            if (Products != null) {
                                for (Product product : Products) {
                                    if (product.state && product.isSelect) {
                                        Log.e("PTFRAGMENT", product.OriginalID);
                                        Log.e("PTFRAGMENT2", items.product.apiID);
                                        if (product.OriginalID.equals(items.product.apiID)) {
                                            b = true;
                                            Log.e("PTFRAGMENT2.5", items.product.apiID);
                                            break;
                                        }
                                    }
                                }
                            }
                            // Carries the inner break out to the shop loop, so scanning stops at
                            // the first match.
                            if (b) {
                                break;
                            }
                        }
                        if (b) {
                            items.usable = true;
                            mUsableList.add(items);
                        } else {
                            items.usable = false;
                            mUnUseList.add(items);
                        }
                    }
                    Log.e("PTFRAGMENT3", "" + mUsableList.size());
                    Log.e("PTFRAGMENT4", "" + mUnUseList.size());
                    //判断会不会使用过优惠券，是否要取消使用，
                    if (mProductTicket != null) {
                        for (int i = 0; i < mUsableList.size(); i++) {
                            ProductTicket ProductTicket = mUsableList.get(i);
                            //比较使用的优惠券id并设置选中
                            if (ProductTicket.apiID.equals(mProductTicket.apiID)) {
                                ProductTicket.isSelect = true;
                            }
                        }
                        mNoUseBtn.setSelected(false);
                    } else {
                        mNoUseBtn.setSelected(true);
                    }

                    //判断商品券数量，设置是否展示提示
                    if (mUsableList.size() > 0) {
                        mUsableCountTv.setText("" + mUsableList.size());
                        mUsableHintLayout.setVisibility(View.VISIBLE);
                        mNoUseHintLayout.setVisibility(View.GONE);
                    } else {
                        mNoUseHintLayout.setVisibility(View.VISIBLE);
                        mUsableHintLayout.setVisibility(View.GONE);
                    }
                    // Usable tickets are listed ahead of unusable ones, each group in response
                    // order.
                    mList.addAll(mUsableList);
                    mList.addAll(mUnUseList);
                    mAdapter.notifyDataSetChanged();

                } else {
                    // An empty response leaves mList empty and shows the empty-state layout
                    // together with the no-usable hint.
                    mNoUseHintLayout.setVisibility(View.VISIBLE);
                    mUsableHintLayout.setVisibility(View.GONE);
                    mNoProductTicket.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                // On failure the lists keep whatever they held before.
                showNetworkToast();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        // Choosing "no ticket" clears every selection flag and empties mJsonList before leaving
        // the screen.
        if (v == mNoUseBtn) {
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).isSelect = false;
            }
            mNoUseBtn.setSelected(true);
            mAdapter.notifyDataSetChanged();
            mJsonList.clear();
            getFragmentManager().popBackStack();
        }

    }

    @Override
    public void onItemClick(View view, int pos) {
        // Drops positions outside the list, such as the -1 that getAdapterPosition returns while a
        // layout is pending.
        if (pos < 0 || pos >= mList.size()) return;
        ProductTicket ProductTicket = mList.get(pos);
        if (ProductTicket == null) {
            return;
        }
        // Only the item's root view reaches here, since the view holder registers the listener on
        // that view alone.
        if (view.getId() == R.id.product_ticket_item) {
            mNoUseBtn.setSelected(false);
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).isSelect = false;
            }
            ProductTicket.isSelect = true;
            mAdapter.notifyDataSetChanged();
            // The whole ticket, including its usable and isSelect flags, is serialized, and that
            // JSON is what onCreate decodes next time.
            String json = new Gson().toJson(ProductTicket);
            mJsonList.clear();
            mJsonList.add(json);
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public String getTitle() {
        return "商品券";
    }
}
