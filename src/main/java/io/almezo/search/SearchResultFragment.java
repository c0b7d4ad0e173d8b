/*
 * Shows shop and product search results in one list, searching when the view is created and again
 * each time Enter is pressed in the search field. doSearch bumps a generation counter, marks both
 * kinds of result as busy and requests the first page of shops and products; their handlers
 * replace the shop and product lists shared with SearchResultAdapter. Scrolling near the end calls
 * LoadMoreFromApi, which appends the next page of shops while the adapter is in show-more mode and
 * the next page of products otherwise. The adapter's mShowMore, mShopLoaded, mProductLoaded and
 * total fields are set here to steer what it draws. Item clicks open shop or product details
 * through intents, and back leaves show-more mode before popping the fragment.
 */
package io.almezo.search;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.common.KeyboardUtil;
import io.almezo.common.TransitionHelper;
import io.almezo.data.DataStore;
import io.almezo.models.Product;
import io.almezo.models.ProductList;
import io.almezo.models.Shop;
import io.almezo.models.ShopList;
import io.almezo.search.result.SearchResultAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SearchResultFragment extends BaseFragment implements View.OnClickListener  {

    public static final String TAG = "SearchResultFragment";

    private LinearLayoutManager mLayoutManager;

    /**
     * True while a shop page request is pending; LoadMoreFromApi skips the shop branch while it is
     * set, and doSearch sets it so paging waits for the first shop page.
     */
    private boolean mIsLoadingMore = false;

    /**
     * Same guard as mIsLoadingMore, for product page requests.
     */
    private boolean mIsLoadingMoreProducts = false;

    private boolean mLoadMoreShop = false;

    // Raised by each doSearch, so page responses that belong to an earlier search are ignored.
    private int mSearchGeneration = 0;

    /**
     * Read from the "Query" argument, then replaced by the trimmed field text on Enter; stays null
     * when the fragment has no arguments, which doSearch treats like an empty term.
     */
    private String mSearchTerm;

    private View mBackButton;
    private EditText mSearchField;

    private View mResultListLayout;
    private RecyclerView mResultList;
    private SearchResultAdapter mSearchAdapter;
    /**
     * Created once in onCreate and handed to SearchResultAdapter in setupViews; afterwards they
     * are only cleared or appended to, never reassigned.
     */
    private ArrayList<Shop> mShopList;
    private ArrayList<Product> mProductList;

    private RecyclerView.OnScrollListener mScrListener;
    private DecimalFormat df = new DecimalFormat("##0.0#");
    private boolean isFirst = true;

    public SearchResultFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the query under "Query", the key onCreate reads back.
     */
    public static SearchResultFragment newInstance(String query) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString("Query", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mSearchTerm = getArguments().getString("Query");
        }

        // Built here because setupViews, run later from onCreateView, passes these lists to the
        // adapter.
        mShopList = new ArrayList<Shop>();
        mProductList = new ArrayList<Product>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View rootView = inflater.inflate(
                R.layout.fragment_search_result, container, false);
        // Order matters: bindViews creates mSearchAdapter through setupViews, attachListeners then
        // sets its click listener, and doSearch needs both the list and the adapter.
        bindViews(rootView);
        attachListeners();
        doSearch();
        return rootView;
    }

    private void bindViews(View rootView) {
        mBackButton = rootView.findViewById(R.id.back_btn);
        mSearchField = rootView.findViewById(R.id.search_field);
        mResultListLayout = rootView.findViewById(R.id.result_list_layout);
        mResultList = rootView.findViewById(R.id.result_shop_list);
        setupViews();
    }

    private void attachListeners() {
        mBackButton.setOnClickListener(this);
        mSearchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // A key press sends both a down and an up event, so only ACTION_DOWN starts a
                // search and one press runs one search; returning false leaves the key to the
                // field's normal handling.
                if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    mSearchTerm = mSearchField.getText().toString().trim();
                    doSearch();
                }
                return false;
            }
        });
        mSearchAdapter.setItemClickListener(new SearchResultItemClickListener());

    }

    private void setupViews() {
        mSearchField.setText(mSearchTerm);

        mResultList.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mResultList.setLayoutManager(mLayoutManager);
        mSearchAdapter = new SearchResultAdapter(getActivity(), mShopList, mProductList);
        mResultList.setAdapter(mSearchAdapter);
        mResultList.addOnScrollListener(new SearchScrollListener());

    }


    /**
     * Asks for the next page once the last visible row is one of the final two; because onScrolled
     * fires repeatedly, the loading flags in LoadMoreFromApi prevent duplicate requests.
     */
    private class SearchScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            int totalItemCount = mLayoutManager.getItemCount();
            Log.v(TAG, "Scroll " + lastVisibleItem + "/" + totalItemCount);
            // Example: with 20 rows (positions 0 to 19) a load starts once position 18 or 19 is
            // visible.
            if(lastVisibleItem >= totalItemCount - 2) {
                LoadMoreFromApi();
            }
            super.onScrolled(recyclerView, dx, dy);
        }
    }


    /**
     * Chooses shops when mShowMore is set and products otherwise, and uses the current list size
     * as the offset; with 10 shops loaded, the next shop request starts at 10.
     */
    private void LoadMoreFromApi() {
        if (mSearchAdapter.mShowMore) {
            if (!mIsLoadingMore) {
                mIsLoadingMore = true;
                // Marks shops as not loaded and refreshes the adapter before the request; each
                // handler of the current search sets it back to true.
                mSearchAdapter.mShopLoaded = false;
                mSearchAdapter.notifyDataSetChanged();

                // Captured so that a response arriving after a newer doSearch can be recognised as
                // stale.
                final int generation = mSearchGeneration;
                AlmezoVolleyClient.with(this).getShopWithSearchAndMore(AppState.MarketID, mSearchTerm,
                        mShopList.size(), new AlmezoApiHandler<ShopList>() {
                    @Override
                    public void onSuccess(int statusCode, ShopList response) {
                        // A stale page is dropped without touching the lists or the flags; the
                        // newer search clears mIsLoadingMore in its own handler.
                        if (generation != mSearchGeneration) {
                            return;
                        }
                        for (int i = 0; i < response.items.size(); i++) {
                            Shop shop = response.items.get(i);
                            // Each shop is also handed to DataStore before it is appended.
                            DataStore.from(getActivity()).StoreShop(shop);
                            mShopList.add(shop);
                        }

                        mSearchAdapter.mShopLoaded = true;
                        mSearchAdapter.notifyDataSetChanged();
                        mIsLoadingMore = false;
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        Log.e(TAG, "GetSearchTask Failed");
                        // On failure of the current search the busy flag is cleared, so a later
                        // scroll can request the same page again.
                        if (generation == mSearchGeneration) {
                            mSearchAdapter.mShopLoaded = true;
                            mSearchAdapter.notifyDataSetChanged();
                            mIsLoadingMore = false;
                        }
                    }
                });
            }
        } else {
            if (!mIsLoadingMoreProducts) {
                mIsLoadingMoreProducts = true;
                mSearchAdapter.mProductLoaded = false;
                mSearchAdapter.notifyDataSetChanged();
                final int generation = mSearchGeneration;
                // The offset is the number of products already held, so each page continues where
                // the previous one ended.
                AlmezoVolleyClient.with(this).getMarketProductWithSearchAndMore(AppState.MarketID, "",
                        "", mSearchTerm, mProductList.size(), new AlmezoApiHandler<ProductList>() {
                    @Override
                    public void onSuccess(int statusCode, ProductList response) {
                        if (generation != mSearchGeneration) {
                            return;
                        }
                        mProductList.addAll(response.items);
                        mSearchAdapter.mProductLoaded = true;
                        mSearchAdapter.notifyDataSetChanged();
                        mIsLoadingMoreProducts = false;
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        Log.e(TAG, "GetSearchTask Failed");
                        if (generation == mSearchGeneration) {
                            mSearchAdapter.mProductLoaded = true;
                            mSearchAdapter.notifyDataSetChanged();
                            mIsLoadingMoreProducts = false;
                        }
                    }
                });
            }
        }
    }

    private void doSearch() {
        mResultList.scrollToPosition(0);
        // Runs before the empty check too, so pages still pending from the previous term are
        // ignored even when the term is now blank.
        mSearchGeneration++;

        // A null, empty or blank term sends no request; both lists are emptied and every flag is
        // set as if loading had finished.
        if (mSearchTerm == null || mSearchTerm.trim().isEmpty()) {
            mShopList.clear();
            mProductList.clear();
            mSearchAdapter.mShowMore = false;
            mSearchAdapter.mShopLoaded = true;
            mSearchAdapter.mProductLoaded = true;
            mSearchAdapter.notifyDataSetChanged();
            return;
        }

        mSearchAdapter.mShopLoaded = false;
        mSearchAdapter.mProductLoaded = false;
        // Leaves show-more mode, so scrolling pages products and back pops the fragment until the
        // more button is pressed again.
        mSearchAdapter.mShowMore = false;
        // Both busy flags are set up front so LoadMoreFromApi sends no page request while the
        // first pages are pending.
        mIsLoadingMoreProducts = true;
        mIsLoadingMore = true;

        AlmezoVolleyClient.with(this).getShopWithSearchAndMore(AppState.MarketID, mSearchTerm,
                0, new AlmezoApiHandler<ShopList>() {
            @Override
            public void onSuccess(int statusCode, ShopList response) {
                // Cleared inside the handler rather than before the request, so the previous shops
                // stay listed until the new page arrives.
                mShopList.clear();
                for (int i = 0; i < response.items.size(); i++) {
                    Shop shop = response.items.get(i);
                    DataStore.from(getActivity()).StoreShop(shop);
                    mShopList.add(shop);
                }

                // The total from the response is passed to the adapter alongside the first page.
                mSearchAdapter.mShopTotal = response.total;
                mSearchAdapter.mShopLoaded = true;
                mSearchAdapter.notifyDataSetChanged();
                mIsLoadingMore = false;
            }

            @Override
            public void onFailure(int statusCode, String response) {
                Log.e(TAG, "GetSearchTask Failed");
                mShopList.clear();
                // On failure the shop list is emptied and its total reset to 0.
                mSearchAdapter.mShopTotal = 0;
                mSearchAdapter.mShopLoaded = true;
                mSearchAdapter.notifyDataSetChanged();
                mIsLoadingMore = false;
            }
        });

        AlmezoVolleyClient.with(this).getMarketProductWithSearchAndMore(AppState.MarketID, "", "",
                mSearchTerm, 0, new AlmezoApiHandler<ProductList>() {
            @Override
            public void onSuccess(int statusCode, ProductList response) {
                // Replaces the previous term's products with the first page of the new term.
                mProductList.clear();
                mProductList.addAll(response.items);
                mSearchAdapter.mProductTotal = response.total;
                mSearchAdapter.mProductLoaded = true;
                mSearchAdapter.notifyDataSetChanged();
                mIsLoadingMoreProducts = false;
            }

            @Override
            public void onFailure(int statusCode, String response) {
                Log.e(TAG, "GetSearchTask Failed");
                mProductList.clear();
                mSearchAdapter.mProductLoaded = true;
                mSearchAdapter.notifyDataSetChanged();
                mIsLoadingMoreProducts = false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back_btn) {
            // Back first leaves show-more mode; only a press outside that mode pops the fragment.
            if (mSearchAdapter.mShowMore) {
                mSearchAdapter.mShowMore = false;
                mSearchAdapter.notifyDataSetChanged();
            } else {
                TransitionHelper.with(this).pop();
            }

        }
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard, since the search field may still have it open when the fragment goes
        // away.
        KeyboardUtil.hideKeyboard(getActivity());
    }

    /**
     * Dispatches on the clicked view's id; the row position is passed to the adapter's getters to
     * find the shop or product.
     */
    private class SearchResultItemClickListener implements ItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            Log.i(TAG, "Click: " + view + " @ " + position);
            KeyboardUtil.hideKeyboard(getActivity());
            if (view.getId() == R.id.more_btn) {
                Log.i(TAG, "More Btn Clicked");
                mLoadMoreShop = true;
                // Show-more mode also switches LoadMoreFromApi from products to shops and makes
                // back leave this mode first.
                mSearchAdapter.mShowMore = true;
                mSearchAdapter.notifyDataSetChanged();
            }
            if (view.getId() == R.id.shop_item) {
                Shop shop = mSearchAdapter.getShop(position);
                // The shop detail screen is opened by action string, with the shop's apiId under
                // "ShopID".
                Intent intent = new Intent("io.almezo.search.shop.detail");
                intent.putExtra("ShopID", shop.apiId);
                startIntent(intent);
            }
            if (view.getId() == R.id.product1_layout) {
                // A product row holds two products, so the left and right layouts use separate
                // getters for the same position.
                Product product = mSearchAdapter.getLeftProduct(position);
                onProductClick(product);
            }
            if (view.getId() == R.id.product2_layout) {
                Product product = mSearchAdapter.getRightProduct(position);
                onProductClick(product);
            }
        }
    }

    private void onProductClick(Product p) {
        // The product screen is opened by action string, with the product's apiID under
        // "ProductID".
        Intent i = new Intent("io.almezo.search.product");
        i.putExtra("ProductID", p.apiID);
        startIntent(i);
    }
}
