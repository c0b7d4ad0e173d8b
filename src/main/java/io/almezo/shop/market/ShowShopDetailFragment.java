/*
 * Shows one shop's detail page. The shop is first taken from DataStore and then refreshed from the
 * server, while its products are fetched page by page into the list that row clicks read from.
 * Each resume reloads the shop and restarts the product list from the beginning. Toolbar clicks
 * handle favouriting, which asks for a login first, plus map and phone actions, and item clicks
 * send products to a detail screen chosen by product type.
 */
package io.almezo.shop.market;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.data.DataStore;
import io.almezo.models.Product;
import io.almezo.models.ProductList;
import io.almezo.models.Shop;
import io.almezo.shop.R;

import java.util.ArrayList;

public class ShowShopDetailFragment
        extends BaseFragment
        implements View.OnClickListener,
                    ItemClickListener {

    public static final String TAG = "ShowShopDetailFragment";

    private Shop mShop;
    private String mShopID;
    private ArrayList<Product> mProductList;
    private ArrayList<Product> mTimeProductList;
    private ArrayList<Product> mRecommendProductList;
    private ArrayList<Product> mGroupProductList;
    private RecyclerView mRecommendRecyclerView;
    private RecyclerView mSaleRecyclerView;
    private RecyclerView mGroupRecyclerView;
    private RecyclerView mAllRecyclerView;
    private boolean mIsLoadingMore = false;
    private boolean mNoMoreItems = false;
    private View mRecommentProductLayout;
    private View mSaleProductLayout;
    private View mGrouproductLayout;

    /**
     * The shop id travels in the arguments bundle under "ShopID" and onCreate reads it back, so
     * the fragment must be built through this method.
     */
    public static ShowShopDetailFragment newInstance(String shopID) {
        ShowShopDetailFragment fragment = new ShowShopDetailFragment();
        Bundle args = new Bundle();
        args.putString("ShopID", shopID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean shouldShowToolbarBottom() {
        return true;
    }

    @Override 
    public String getTitle() {
        // Falls back to a fixed title while no shop is cached or loaded yet.
        return mShop != null ? mShop.name : "店铺详情";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mShopID = getArguments().getString("ShopID");
        // May find no shop on a first visit; mShop then stays null until getShopData succeeds, and
        // the handlers that use it check for null.
        mShop = DataStore.from(getActivity()).GetShop(mShopID);
        // All four lists start empty here, so loading and click handling never meet a null list.
        mProductList = new ArrayList<>();
        mTimeProductList = new ArrayList<>();
        mRecommendProductList = new ArrayList<>();
        mGroupProductList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop_detail_market, container, false);
        bindViews(rootView);
        attachListeners();
        return rootView;
    }

    private void bindViews(View rootView) {
        setupViews();
    }

    private void setupViews() {
    }

    private void attachListeners() {}

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so both the shop and the first product page are fetched again each
        // time the page becomes visible.
        getData(true);
    }

    public void getData(boolean force) {
        // Both requests start together, and their callbacks may arrive in either order.
        getShopData();
        getAllProductData(force);
    }

    private void updateShop(Shop shop) {
    }

    private void getShopData() {
        AlmezoVolleyClient
                .with(this)
                .getShop(mShopID, new AlmezoApiHandler<Shop>() {
                    @Override
                    public void onSuccess(int statusCode, Shop response) {
                        // The fresh shop is stored so a later onCreate can start from the cached
                        // copy; failures are ignored and leave the previous mShop in place.
                        DataStore.from(getContext()).StoreShop(response);
                        mShop = response;
                        Log.i("notify shop", mShop.toString());
                        updateShop(response);
                    }
                    @Override
                    public void onFailure(int statusCode, String response) { }
        });
    }

    private void getAllProductData(final boolean force) {
        // mIsLoadingMore blocks a second request while one is in flight; both callbacks reset it.
        if (!mIsLoadingMore) {

            mIsLoadingMore = true;
            if (force) {
                mNoMoreItems = false;
            }

            // a forced reload starts from the beginning, otherwise continue after the loaded items
            int skip = 0;
            if(!force) skip = mProductList.size();

            AlmezoVolleyClient
                .with(this)
                .getShopDetailProductsByType(mShopID,"0", skip, new AlmezoApiHandler<ProductList>() {
                    @Override
                    public void onSuccess(int statusCode, ProductList response) {
                        mIsLoadingMore = false;
                        // An empty page changes nothing, so a forced reload with no results keeps
                        // the old items; otherwise old items are cleared only on a forced load,
                        // before appending.
                        if (response.items.size() > 0) {
                            if (force) mProductList.clear();    

                            mIsLoadingMore = false;
                            mNoMoreItems = false;
                            // The end test uses the size before appending: with 20 items held, a
                            // page count of 20 and a total of 35, 20 + 20 >= 35 marks the list
                            // complete.
                            if (mProductList.size() + response.count >= response.total) {
                                mNoMoreItems = true;
                            }
                            mProductList.addAll(response.items);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, String response) { mIsLoadingMore = false; }
            });
        }
    }



    @Override
    public void onClick(View v) {
        // Favouriting needs a login: a logged-out user gets a cancelable dialog whose login button
        // starts the login screen and closes the dialog, and nothing else happens.
        if (v.getId() == R.id.action_favourite) {
            if(!AppState.IsLoggedIn){
                final AppCompatDialog dialog = new AppCompatDialog(getContext());
                dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_shopfav_login);
                dialog.setCancelable(true);
                View cancel = dialog.findViewById(R.id.btn_cancel);
                View confirm = dialog.findViewById(R.id.login_btn);
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.btn_cancel) {
                            dialog.dismiss();
                        }
                        if (v.getId() == R.id.login_btn) {
                            Intent intent = new Intent("io.almezo.shop.login");
                            startIntent(intent);
                            dialog.dismiss();
                        }
                    }
                };
                cancel.setOnClickListener(clickListener);
                confirm.setOnClickListener(clickListener);
                dialog.show();
                return;
            }
            // Favouriting also needs a loaded shop; isFav decides whether the favourite is added
            // or removed.
            if (mShop == null) return;
            if (mShop.isFav) {
                favShopCancel();
            } else {
                favShop();
            }
        }
        if (v.getId() == R.id.action_map && mShop != null) {
            // A shop without a map asset gets a toast instead; the activity check skips the toast
            // when the fragment is detached.
            if (mShop.mapAsset == null) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "该商家暂无地图", Toast.LENGTH_SHORT).show();
                return;
            } 
            Intent intent = new Intent("io.almezo.shop.market.map");
            intent.putExtra("MapUrl", mShop.mapAsset.remoteUrl);
            startIntent(intent);
        }
        // Hands the shop's telephone to the phone screen under "Number".
        if (v.getId() == R.id.action_phone && mShop != null) {
            Intent intent = new Intent("io.almezo.shop.phone");
            intent.putExtra("Number", mShop.telephone);
            startIntent(intent);
        }
    }

    private void favShop() {
    }

    private void favShopCancel() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    private void onProductClick(Product p) {
        // Only LadderPrice and GroupBuy get their own screens; every other type, listed or not,
        // opens the standard product detail with the product id.
        if (p.productType.equals("LadderPrice")) {
            Intent intent = new Intent("io.almezo.shop.ladderProduct.detail");
            intent.putExtra("ProductID", p.apiID);
            startIntent(intent);
        } else if (p.productType.equals("GroupBuy")) {
            Intent intent = new Intent("io.almezo.shop.groupbuy.product.detail");
            intent.putExtra("ProductID", p.apiID);
            startIntent(intent);
        } else if (p.productType.equals("Default")
                || p.productType.equals("AlmezoRecommend")
                || p.productType.equals("LimitBuy")) {
            Intent intent = new Intent("io.almezo.shop.product.detail");
            intent.putExtra("ProductID", p.apiID);
            startIntent(intent);
        } else {
            Intent intent = new Intent("io.almezo.shop.product.detail");
            intent.putExtra("ProductID", p.apiID);
            startIntent(intent);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The clicked view's id tells which list the position belongs to; each id is checked on
        // its own, so an id that matches none of them does nothing.
        if(view.getId() == R.id.sale_product_item) {
            Product p = mTimeProductList.get(position);
            onProductClick(p);
        }

        if (view.getId() == R.id.recommend_product_item) {
            Product p = mRecommendProductList.get(position);
            onProductClick(p);
        }

        if (view.getId() == R.id.all_product_item) {
            Product p = mProductList.get(position);
            onProductClick(p);
        }

        if (view.getId() == R.id.group_product_item) {
            Product p = mGroupProductList.get(position);
            onProductClick(p);
        }
    }
}
