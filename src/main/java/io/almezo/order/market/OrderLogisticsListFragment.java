/*
 * Shows one order's delivery trace and a grid of hot products, using the order ID, carrier name
 * and tracking number passed in its arguments. onCreate starts two requests whose callbacks fill
 * lists shared with the two adapters, then notify those adapters. Each callback sets its own
 * loaded flag and calls afterLoad, which reveals the content once both flags are set. onCreateView
 * binds the views, sets the item-click listener and also calls afterLoad. Tapping a hot product
 * starts a product-detail intent.
 */
package io.almezo.order.market;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Logistics;
import io.almezo.models.LogisticsList;
import io.almezo.models.Product;
import io.almezo.models.ProductList;
import io.almezo.order.R;

import java.util.ArrayList;

/**
 * Shows one order's delivery trace above a two-column grid of hot products. The scroll view stays
 * hidden behind a loading image until both requests have answered.
 */
public class OrderLogisticsListFragment extends BaseFragment {
    public static final String TAG = "OrderLogisticsListFragment";
    private OrderHotSaleAdapter mOrderHotSaleAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView mHotListView;

    private OrderLogiticsListAdapter mAdapter;

    private LinearLayoutManager mLayoutManager;

    private NestedScrollView mScrollView;

    private String mOrderID;


    private ArrayList<Logistics> mLogisticsList = new ArrayList<>();
    private ArrayList<Product> mHotList = new ArrayList<>();
    private TextView mCompanyNameTV;
    private TextView mLNumberTV;

    private String mCName;
    private String mLNumber;
    private ImageView mLoadingMoreImg;

    private boolean mLogiticsLoaded = false;
    private boolean mHotProductLoaded = false;

    /**
     * Stores the three values under the keys that onCreate reads back, so arguments must come
     * through this factory.
     */
    public static OrderLogisticsListFragment newInstance(String oid, String companyName, String logisticsNumber) {
        OrderLogisticsListFragment frag = new OrderLogisticsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("OrderID", oid);
        bundle.putString("CompanyName", companyName);
        bundle.putString("LogisticsNumber", logisticsNumber);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, which requires the fragment to have been
        // created through newInstance.
        mOrderID = getArguments().getString("OrderID");
        mCName = getArguments().getString("CompanyName");
        mLNumber = getArguments().getString("LogisticsNumber");
        // The adapters wrap the same list objects that the callbacks mutate, so those fields must
        // never be reassigned. Changing the lists and then calling notifyDataSetChanged is the
        // only way the screens update.
        mAdapter = new OrderLogiticsListAdapter(getContext(), mLogisticsList);
        mOrderHotSaleAdapter = new OrderHotSaleAdapter(getContext(), mHotList);
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 获取物流详情,热卖商品
     */
    public void getData() {
        // Both requests run at the same time, and nothing orders their replies. The trace list is
        // appended to without being cleared first, whereas the hot list is cleared on each reply.
        AlmezoVolleyClient.with(getContext()).getLogistics(mOrderID, new AlmezoApiHandler<LogisticsList>() {
            @Override
            public void onSuccess(int statusCode, LogisticsList response) {
                // A reply without items still notifies the adapter and marks the trace as loaded,
                // leaving an empty timeline.
                if (response.items != null) {
                    mLogisticsList.addAll(response.items);
                }
                mAdapter.notifyDataSetChanged();
                mLogiticsLoaded = true;
                afterLoad();
            }

            // A failure also counts as loaded, so the screen leaves the loading image with an
            // empty trace.
            @Override
            public void onFailure(int statusCode, String error) {
                mLogiticsLoaded = true;
                afterLoad();
            }
        });

        // The hot products are requested for the region held in AppState.MarketProvinceID.
        AlmezoVolleyClient.with(getContext()).getHotProducts(AppState.MarketProvinceID, new AlmezoApiHandler<ProductList>() {
            @Override
            public void onSuccess(int statusCode, ProductList response) {
                mHotList.clear();
                // A null or empty reply leaves the grid empty, because the list was cleared just
                // above.
                if (response != null && response.items != null && response.items.size() > 0) {
                    mHotList.addAll(response.items);
                }
                mOrderHotSaleAdapter.notifyDataSetChanged();
                mHotProductLoaded = true;
                afterLoad();
            }

            @Override
            public void onFailure(int statusCode, String error) {
                mHotProductLoaded = true;
                afterLoad();
            }
        });
    }

    /**
     * Acts only when both flags are true. For example, if the trace replies first (true, false),
     * nothing changes; when the products reply (true, true), the content is shown and the loading
     * image is removed. Later calls just repeat the same visibility settings.
     */
    private void afterLoad() {
        if (mHotProductLoaded && mLogiticsLoaded) {
            mScrollView.setVisibility(View.VISIBLE);
            mLoadingMoreImg.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_logistics, container, false);
        bindViews(view);
        attachListeners();
        afterLoad();
        return view;
    }

    private void bindViews(View view) {
        mRecyclerView = view.findViewById(R.id.logistics_list);
        mHotListView = view.findViewById(R.id.hot_sell_list);
        mScrollView = view.findViewById(R.id.scrollview);
        mCompanyNameTV = view.findViewById(R.id.l_company_name);
        mLNumberTV = view.findViewById(R.id.logistics_number);

        mLoadingMoreImg = view.findViewById(R.id.loading_img);
        // Glide loads the drawable into the loading image shown while the requests are pending.
        Glide.with(getContext())
                .load(R.drawable.ic_load_more)
                .into(mLoadingMoreImg);
        // Runs after every findViewById above, because setupViews uses all of those views.
        setupViews();
    }

    private void setupViews() {
        // This condition holds on all current API levels, so over-scroll glow is always turned off
        // for the outer scroll view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mScrollView.setOverScrollMode(NestedScrollView.OVER_SCROLL_NEVER);
        }
        // The trace uses a vertical linear list with the default item animator.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);


        mHotListView.setHasFixedSize(true);
        // The hot products are laid out two per row.
        mHotListView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mHotListView.setAdapter(mOrderHotSaleAdapter);
        // Each value is shown after a fixed label.
        mCompanyNameTV.setText("物流公司: " + mCName);
        mLNumberTV.setText("快递单号: " + mLNumber);
    }

    private void attachListeners() {
        mOrderHotSaleAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes mHotList, which is the same list the hot-sale adapter
                // displays.
                String productID = mHotList.get(position).apiID;
                // The product detail screen is reached through this implicit action string, with
                // the product's apiID passed under the extra key ProductID.
                Intent intent = new Intent("io.almezo.order.product.detail");
                intent.putExtra("ProductID", productID);
                startIntent(intent);
            }
        });
    }

    @Override
    public String getTitle() {
        return "物流详情";
    }
}
