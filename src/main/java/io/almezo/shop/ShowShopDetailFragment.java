/*
 * Shows one shop's header (logo, name, address, phone, favourite state, order count) above three
 * product sections: sale items, recommended items and a paged three-column grid of all products.
 * onCreate reads the shop id, seeds mShop from the DataStore cache and builds the adapters over
 * lists the fragment owns. onCreateView binds views and listeners, and onResume or pull-to-refresh
 * calls getData, which fires independent network requests. Their callbacks refill the lists in
 * place and notify the adapters. Paging of the grid is coordinated by the mIsLoadingMore and
 * mNoMoreItems flags, which the scroll listener, forced reloads and the request callbacks all
 * share.
 */
package io.almezo.shop;

import android.content.Intent;
import android.os.Bundle;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.data.DataStore;
import io.almezo.models.OrderList;
import io.almezo.models.Product;
import io.almezo.models.ProductList;
import io.almezo.models.Shop;
import io.almezo.models.ShopPreference;
import io.almezo.shop.detail.ShopDetailAllAdapter;
import io.almezo.shop.detail.ShopDetailRecommendAdapter;
import io.almezo.shop.detail.ShopDetailSaleAdapter;

import java.util.ArrayList;

/**
 * Handles clicks on the three header buttons and, through one shared listener, item clicks from
 * all three product adapters.
 */
public class ShowShopDetailFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {
  public static final String TAG = "ShowShopDetailFragment";

  private String mShopID;
  private Shop mShop;
  /**
   * Backing list of the all-products grid, changed in place; its size is also the offset of the
   * next page to request.
   */
  private ArrayList<Product> mProductList;
  /**
   * Backing list of the sale section, filled from product type "1".
   */
  private ArrayList<Product> mTimeProductList;
  /**
   * Backing list of the recommended section, filled from product type "2".
   */
  private ArrayList<Product> mRecommendProductList;

  private View mPhoneBtn, mMapBtn;
  private TextView mFavBtn;
  private ImageView mShopLogo;
  private TextView mShopName;
  private TextView mOrderCount;
  private TextView mShopPhone;
  private TextView mShopAddress;


  private NestedScrollView mScrollView;

  private RecyclerView mSaleRecyclerView;
  private RecyclerView mRecommendRecyclerView;
  private RecyclerView mAllRecyclerView;

  private ShopDetailAllAdapter mAllProductAdapter;
  private ShopDetailRecommendAdapter mRecommendProductAdapter;
  private ShopDetailSaleAdapter mSaleProductAdapter;

  private LinearLayoutManager mLayoutManager;
  private GridLayoutManager mGridLayoutManager;


  private View mSaleProductLayout;
  private View mRecommentProductLayout;
  private View mAllProductLayout;

  private SwipeRefreshLayout mSwipeRefreshLayout;
  /**
   * True while an all-products request is in flight; it blocks a second request and is cleared in
   * both callbacks.
   */
  private boolean mIsLoadingMore = false;
  /**
   * Set once the grid has reached the server's total or a page came back empty; only a forced
   * reload clears it before requesting.
   */
  private boolean mNoMoreItems = false;


  /**
   * The shop id is stored under "ShopID", the key onCreate reads back, so the fragment should be
   * created through this method.
   */
  public static ShowShopDetailFragment newInstance(String shopID) {
    ShowShopDetailFragment fragment = new ShowShopDetailFragment();
    Bundle bundle = new Bundle();
    bundle.putString("ShopID", shopID);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override public boolean shouldShowToolbarBottom() {
    return true;
  }

  @Override public String getTitle() {
    // Falls back to a fixed title while no shop is cached or fetched yet.
    return mShop != null ? mShop.name : "店铺详情";
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    mShopID = getArguments().getString("ShopID");
    // May be null on first visit; getTitle and onClick check for that.
    mShop = DataStore.from(getActivity()).GetShop(mShopID);

    mProductList = new ArrayList<>();
    mTimeProductList = new ArrayList<>();
    mRecommendProductList = new ArrayList<>();

    // Adapters are created once and keep references to these lists, so later clear/addAll plus
    // notifyDataSetChanged updates them without setting a new adapter.
    mAllProductAdapter = new ShopDetailAllAdapter(getContext(), mProductList);
    mRecommendProductAdapter = new ShopDetailRecommendAdapter(getContext(), mRecommendProductList);
    mSaleProductAdapter = new ShopDetailSaleAdapter(getContext(), mTimeProductList);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_shop_detail_market, container, false);
    bindViews(rootView);
    attachListeners();
    return rootView;
  }

  private void bindViews(View rootView) {
    mShopLogo = rootView.findViewById(R.id.shop_logo);
    mShopName = rootView.findViewById(R.id.shop_name);
    mOrderCount = rootView.findViewById(R.id.order_count);

    mShopPhone = rootView.findViewById(R.id.shop_telephone_tv);
    mFavBtn = rootView.findViewById(R.id.action_favourite);
    mMapBtn = rootView.findViewById(R.id.action_map);
    mPhoneBtn = rootView.findViewById(R.id.action_phone);
    mShopAddress = rootView.findViewById(R.id.shop_address_tv);
    mScrollView = rootView.findViewById(R.id.scroll_view);

    mSaleRecyclerView = rootView.findViewById(R.id.sale_product_list);
    mRecommendRecyclerView = rootView.findViewById(R.id.recommend_product_list);
    mAllRecyclerView = rootView.findViewById(R.id.all_product_list);
    mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

    mSaleProductLayout = rootView.findViewById(R.id.sale_layout);
    mRecommentProductLayout = rootView.findViewById(R.id.recommend_layout);
    mAllProductLayout = rootView.findViewById(R.id.all_layout);
    setupViews();
  }

  private void setupViews() {
    mSaleRecyclerView.setHasFixedSize(true);
    mSaleRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
    mSaleRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    mSaleRecyclerView.setAdapter(mSaleProductAdapter);

    mRecommendRecyclerView.setHasFixedSize(true);
    mRecommendRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
    mRecommendRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mRecommendRecyclerView.setAdapter(mRecommendProductAdapter);

    mAllRecyclerView.setHasFixedSize(true);
    // The all-products section is a three-column grid, while the sale and recommended sections are
    // vertical lists.
    mGridLayoutManager = new GridLayoutManager(getActivity(), 3);
    mAllRecyclerView.setLayoutManager(mGridLayoutManager);
    mAllRecyclerView.setAdapter(mAllProductAdapter);
  }

  private void attachListeners() {
    mFavBtn.setOnClickListener(this);
    mMapBtn.setOnClickListener(this);
    mPhoneBtn.setOnClickListener(this);

    mAllProductAdapter.setItemClickListener(this);
    mRecommendProductAdapter.setItemClickListener(this);
    mSaleProductAdapter.setItemClickListener(this);
    // Pull-to-refresh runs the same forced reload as onResume.
    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        getData(true);
      }
    });

    // Load the next page of all products when scrolled near the bottom
    mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
      @Override
      public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The last child is the scrolled content; diff is the pixel gap between its bottom and the
        // visible bottom. Example: content bottom 3000, view height 1000, scrollY 1850 gives 3000
        // - 2850 = 150, under 200, so the next page is requested.
        View view = v.getChildAt(v.getChildCount() - 1);
        int diff = (view.getBottom() - (v.getHeight() + v.getScrollY()));
        v.computeVerticalScrollRange();
        // Scroll events arrive repeatedly, so the flags keep this from starting a duplicate
        // request or asking again after the end.
        if (diff < 200 && !mIsLoadingMore && !mNoMoreItems) {
          getAllProductData(false);
        }
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads on each resume with force, so the grid restarts from offset 0.
    getData(true);
  }

  /**
   * The requests run without any ordering between them; force only affects the all-products grid.
   * Both product loaders stop the refresh spinner, so it hides when the first of them answers.
   */
  public void getData(boolean force) {
    getShopData();
    getProductData("1");
    getProductData("2");
    getAllProductData(force);
    getCount();
  }

  /**
   * Ignores a null shop; the logo is loaded with Glide using disk caching, or a gray placeholder
   * drawable when the shop has no logo asset.
   */
  private void updateShop(Shop shop) {
    if (shop != null) {
      if (shop.isFav) mFavBtn.setText("已收藏");
      else mFavBtn.setText("收藏");
      mShopName.setText(shop.name);

      if (shop.logoAsset != null)
        Glide.with(getActivity())
            .load(shop.logoAsset.remoteUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(mShopLogo);
      else mShopLogo.setImageResource(R.drawable.qm_logo_gray);

      mShopAddress.setText("提货地址：" + shop.fullAddress);
      mShopPhone.setText("电话：" + shop.telephone);
    }
  }

  private void getShopData() {
    // On success the shop is written to DataStore, so the next onCreate starts from this copy, and
    // mShop and the header are replaced. Failure is ignored and the header keeps its cached
    // values.
    AlmezoVolleyClient.with(this).getShop(mShopID, new AlmezoApiHandler<Shop>() {
      @Override
      public void onSuccess(int statusCode, Shop response) {
        DataStore.from(getContext()).StoreShop(response);
        mShop = response;
        Log.i("notify shop", mShop.toString());
        updateShop(response);
      }

      @Override
      public void onFailure(int statusCode, String response) {

      }
    });
  }

  private void getCount() {
    // Only the total of the order list is used, taken from a request at offset 0; skipped when
    // there is no shop id.
    if (mShopID != null)
      AlmezoVolleyClient.with(this).getShopOrderList(mShopID, "0", 0, new AlmezoApiHandler<OrderList>() {
        @Override public void onSuccess(int statusCode, OrderList response) {
          // Keeps the in-memory shop's count in step with the label.
          if (mShop != null) mShop.OrderCount = response.total;
          mOrderCount.setText("订单数：" + response.total);
        }

        @Override public void onFailure(int statusCode, String response) {

        }
      });
  }

  /**
   * Loads one non-paged section: type "1" fills the sale list, type "2" the recommended list. An
   * empty result hides that section's layout.
   */
  private void getProductData(final String type) {
    AlmezoVolleyClient.with(this).getShopDetailProductsByType(mShopID, type, 0, new AlmezoApiHandler<ProductList>() {
      @Override
      public void onSuccess(int statusCode, ProductList response) {
        mSwipeRefreshLayout.setRefreshing(false);
        if (type.equals("1")) {
          if (response.items.size() > 0) {
            mSaleProductLayout.setVisibility(View.VISIBLE);
            mTimeProductList.clear();
            mTimeProductList.addAll(response.items);
            mSaleProductAdapter.notifyDataSetChanged();
          } else mSaleProductLayout.setVisibility(View.GONE);
        }
        if (type.equals("2")) {
          if (response.items.size() > 0) {
            mRecommentProductLayout.setVisibility(View.VISIBLE);
            mRecommendProductList.clear();
            mRecommendProductList.addAll(response.items);
            mRecommendProductAdapter.notifyDataSetChanged();
          } else mRecommentProductLayout.setVisibility(View.GONE);
        }
      }

      @Override
      public void onFailure(int statusCode, String response) {
        mSwipeRefreshLayout.setRefreshing(false);
      }
    });
  }

  private void getAllProductData(final boolean force) {
    // A call made while a page is still loading, forced or not, is dropped.
    if (!mIsLoadingMore) {
      mIsLoadingMore = true;
      // A forced reload clears the end flag so a grid that had reached its end can load again.
      if (force) mNoMoreItems = false;
      // Example: with 30 products shown, a scroll-triggered call asks for offset 30, while a
      // forced call asks for 0.
      final int offset = force ? 0 : mProductList.size();
      AlmezoVolleyClient.with(this).getShopDetailProductsByType(mShopID, "0", offset, new AlmezoApiHandler<ProductList>() {
        @Override
        public void onSuccess(int statusCode, ProductList response) {
          mSwipeRefreshLayout.setRefreshing(false);
          if (response.items.size() > 0) {
            // The grid is cleared only when the new first page arrives, so old items stay visible
            // during the reload.
            if (force) mProductList.clear();
            mIsLoadingMore = false;
            mNoMoreItems = false;
            // Checked before addAll, so the size is the count already shown. Example: 20 shown,
            // count 10, total 30 gives 30 >= 30, so paging stops.
            if (mProductList.size() + response.count >= response.total) mNoMoreItems = true;
            mProductList.addAll(response.items);
            mAllProductAdapter.notifyDataSetChanged();
          } else {
            if (force) {
              mProductList.clear();
              mAllProductAdapter.notifyDataSetChanged();
            }
            mIsLoadingMore = false;
            mNoMoreItems = true;
          }
        }

        @Override
        public void onFailure(int statusCode, String response) {
          mSwipeRefreshLayout.setRefreshing(false);
          // The end flag is left as it was, so scrolling near the bottom again retries the same
          // offset.
          mIsLoadingMore = false;
        }
      });
    }
  }

  @Override public void onClick(View v) {
    // Buttons do nothing until a shop is known from cache or network.
    if (mShop == null) return;
    if (v.getId() == R.id.action_favourite) {
      // The cached isFav decides whether this click adds or removes the favourite.
      if (mShop.isFav) {
        favShopCancel();
      } else {
        favShop();
      }
    }
    if (v.getId() == R.id.action_map) {
      // A shop without a map asset gets a toast instead of the map screen.
      if (mShop.mapAsset == null) {
        if(getActivity()!=null) Toast.makeText(getActivity(), "该商家暂无地图", Toast.LENGTH_SHORT).show();
        return;
      }
      // The map screen is opened through an implicit action string, carrying the map URL as
      // "MapUrl".
      Intent intent = new Intent("io.almezo.shop.market.map");
      intent.putExtra("MapUrl", mShop.mapAsset.remoteUrl);
      startIntent(intent);
    }

    if (v.getId() == R.id.action_phone) {
      Intent intent = new Intent("io.almezo.shop.phone");
      intent.putExtra("Number", mShop.telephone);
      startIntent(intent);
    }
  }

  private void favShop() {
    // The button stays disabled until a callback answers, so a second tap cannot send a duplicate
    // toggle.
    mFavBtn.setEnabled(false);
    AlmezoVolleyClient.with(getActivity()).favShop(mShopID, new AlmezoApiHandler<ShopPreference>() {
      @Override
      public void onSuccess(int statusCode, ShopPreference response) {
        // The returned preference is stored locally, and getShopData then refreshes mShop.isFav so
        // the next click cancels.
        DataStore.from(getActivity()).StoreShopPreference(response);
        mFavBtn.setText("已收藏");
        mFavBtn.setEnabled(true);
        getShopData();
      }

      @Override
      public void onFailure(int statusCode, String response) {
        mFavBtn.setEnabled(true);
        if(getContext()!=null) Toast.makeText(getContext(), "操作失败，请检查网络重试", Toast.LENGTH_SHORT).show();
      }
    });
  }


  private void favShopCancel() {
    mFavBtn.setEnabled(false);
    // Mirrors favShop, disabling the button and re-fetching the shop after success so isFav flips
    // back.
    AlmezoVolleyClient.with(this).cancelFavShop(mShopID, new AlmezoApiHandler<ShopPreference>() {
      @Override
      public void onSuccess(int statusCode, ShopPreference response) {
        if (getContext() != null) Toast.makeText(getContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
        // The local preference is removed by shop id and username, mirroring the one stored on a
        // successful favourite.
        DataStore.from(getActivity()).DeleteShopPreference(mShopID, AppState.Username);
        mFavBtn.setText("收藏");
        mFavBtn.setEnabled(true);
        getShopData();
      }

      @Override
      public void onFailure(int statusCode, String response) {
        mFavBtn.setEnabled(true);
        if (getContext() != null) Toast.makeText(getContext(), "操作失败，请检查网络重试", Toast.LENGTH_SHORT).show();
      }
    });
  }

  @Override
  public void onDestroy() {
    Log.i("onDestroy", "cancel");
    super.onDestroy();
  }

  /**
   * All three adapters share this listener, so the clicked view's id selects which list the
   * position indexes; each branch opens product detail with the product's API id and InShop set to
   * true.
   */
  @Override public void onItemClick(View view, int position) {
    if (view.getId() == R.id.sale_product_item) {
      Product p = mTimeProductList.get(position);
      Intent intent = new Intent("io.almezo.shop.product.detail");
      intent.putExtra("ProductID", p.apiID);
      intent.putExtra("InShop", true);
      startIntent(intent);
    }
    if (view.getId() == R.id.recommend_product_item) {
      Product p = mRecommendProductList.get(position);
      Intent intent = new Intent("io.almezo.shop.product.detail");
      intent.putExtra("ProductID", p.apiID);
      intent.putExtra("InShop", true);
      startIntent(intent);
    }
    if (view.getId() == R.id.all_product_item) {
      Product p = mProductList.get(position);
      Intent intent = new Intent("io.almezo.shop.product.detail");
      intent.putExtra("ProductID", p.apiID);
      intent.putExtra("InShop", true);
      startIntent(intent);
    }
  }
}
