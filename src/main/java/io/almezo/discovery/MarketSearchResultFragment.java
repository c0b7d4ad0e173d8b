/*
 * Shows market search results for a keyword in a two-column staggered grid, with sort tabs, paging
 * on scroll and a search field that changes the keyword. DoRefesh fetches from offset 0 and
 * replaces the shared list, while LoadMoreFromApi fetches from the current list size and appends.
 * Both send the keyword, the sort code in MySort and the province from AppState. A sort tap goes
 * through onClick, which sets MySort, then SortSelect or PriceSortCilck, which update the tab
 * views and call DoRefesh.
 */
package io.almezo.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.common.TransitionHelper;
import io.almezo.models.Product;
import io.almezo.models.ProductList;

import java.util.ArrayList;

public class MarketSearchResultFragment extends BaseFragment implements ItemClickListener , View.OnClickListener {
    public static final String TAG = "MarketSearchResultFag";

    /**
     * Set when scrolling starts a page request; cleared when that request ends or a refresh
     * replaces the list.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set once a page shows the server's total is reached; a refresh clears it so paging can start
     * again.
     */
    private boolean mNoMoreItems = false;
    // Raised when a refresh replaces the list, so a page asked for the old list is dropped.
    private int mListGeneration = 0;

    private GridLayoutManager mLayoutManager;
    private ArrayList<Product> mList;
    private RecyclerView mRecyclerView;
    private DiscoverySaleAdapter mAdapter;
    private String mKeyword;
    private ImageView mLoadMoreImg;
    private View mLoadMoreHintView;
    private View mSortTime;
    private View mSortSale;
    private View mSortPriceDefault;
    private View mSortPriceTop;
    private View mSortPriceBottom;
    private View mBackButton;
    /**
     * Sort code sent with each request: 0 for time, 1 for sales, and 2 and 3 for the two price
     * views, as set in onClick.
     */
    private  int MySort = 0;
    private View mNoResultLayout;
    private EditText mSearchField;

    private ImageView mAddLoadImg;
    private View mAddLoadLayout;

    /**
     * Set in SortSelect and cleared when a refresh ends, on success or failure. While it is set, sort changes
     * show a toast instead of reloading.
     */
    private boolean isLoading;

    /**
     * The keyword is stored in the arguments under "Keyword", so onCreate can read it back when
     * the fragment is recreated.
     */
    public static MarketSearchResultFragment newInstance(String keyword) {
        MarketSearchResultFragment searchResultFragment = new MarketSearchResultFragment();
        Bundle args = new Bundle();
        args.putString("Keyword", keyword);
        searchResultFragment.setArguments(args);
        return searchResultFragment;
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null for a fragment not built by newInstance, and this line would then
        // throw.
        mKeyword = getArguments().getString("Keyword");
        mList = new ArrayList<>();

        // The list and adapter are made once per fragment, so they outlive view recreation in
        // onCreateView; the adapter holds mList itself, not a copy.
        mAdapter = new DiscoverySaleAdapter(getContext(), mList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_my_search_result, container, false);
        mRecyclerView = view.findViewById(R.id.market_search_result_list);
        mSortTime = view.findViewById(R.id.sort_time);
        mSortSale = view.findViewById(R.id.sort_sale);
        mSortPriceDefault =view.findViewById(R.id.sort_price_gray);
        mSortPriceTop = view.findViewById(R.id.sort_price_top);
        mSortPriceBottom = view.findViewById(R.id.sort_price_bottom);
        mBackButton = view.findViewById(R.id.back_btn);
        mNoResultLayout = view.findViewById(R.id.empty_data_layout);
        mSearchField = view.findViewById(R.id.search_field);
        mLoadMoreImg = view.findViewById(R.id.loadmore_img);
        mLoadMoreHintView = view.findViewById(R.id.loadmore_hint_layout);

        mAddLoadImg = view.findViewById(R.id.add_load_img);
        mAddLoadLayout = view.findViewById(R.id.add_img_layout);

        Glide.with(getContext()).load(R.drawable.ic_load_more).into(mLoadMoreImg);
        Glide.with(getContext()).load(R.drawable.ic_load_more).into(mAddLoadImg);

        setView();

        // SortSelect sets isLoading, selects the time tab and loads page 1, once.
        SortSelect(1);
        return view;
    }

    private void setView() {
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView rv, int dx, int dy) {
                        // The last attached child marks the end of the list, and distance is how
                        // far its bottom lies below the visible area. For example, a bottom of
                        // 1900 with a height of 1800 and scrollY 0 gives 100, which is under 200,
                        // so a page is requested.
                        View view = rv.getChildAt(rv.getChildCount() - 1);
                        if (view != null) {
                            int distance = view.getBottom() - (rv.getHeight() + rv.getScrollY());

                            // The flags stop duplicate page requests. mIsLoadingMore is cleared
                            // when the page request ends.
                            if (distance < 200 && !mIsLoadingMore && !mNoMoreItems) {  //200是距离
                                mIsLoadingMore = true;
                                LoadMoreFromApi();
                            }
                        }

                        super.onScrolled(rv, dx, dy);
                    }
                }
        );
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setItemClickListener(this);

        mSortTime.setOnClickListener(this);
        mSortSale.setOnClickListener(this);
        mSortPriceDefault .setOnClickListener(this);
        mSortPriceTop.setOnClickListener(this);
        mSortPriceBottom.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mSearchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets the EditText handle the key too.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The trimmed text becomes the keyword, and a refresh runs with the current
                    // sort.
                    mKeyword = mSearchField.getText().toString().trim();
                    DoRefesh();
                }
                return false;
            }
        });
    }

    /**
     * Reloads from offset 0 for the current keyword and sort; LoadMoreFromApi passes the list size
     * in the same position.
     */
    private void DoRefesh(){
        Log.e("DoRefesh: ",MySort+"");
        mAddLoadLayout.setVisibility(View.VISIBLE);
        mNoMoreItems = false;
        AlmezoVolleyClient.with(MarketSearchResultFragment.this)
                .getMarketProductWithSearchAndMore(AppState.MarketProvinceID, mKeyword, MySort, 0,
                        new AlmezoApiHandler<ProductList>() {
                            @Override
                            public void onSuccess(int statusCode, ProductList productList) {
                                mAddLoadLayout.setVisibility(View.GONE);
                                isLoading = false;
                                // Bumping the generation makes any page request started for the
                                // old list drop its result. mIsLoadingMore is cleared here because
                                // that request will no longer clear it.
                                mListGeneration++;
                                mIsLoadingMore = false;
                                // The list is changed in place because the adapter holds this same
                                // object; notifyDataSetChanged then redraws every card.
                                mList.clear();
                                mList.addAll(productList.items);
                                if (mList.size() == 0) {
                                    mNoResultLayout.setVisibility(View.VISIBLE);
                                } else {
                                    mNoResultLayout.setVisibility(View.GONE);
                                }

                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int statusCode, String errorMsg) {
                                // On failure the old list stays, and mListGeneration is unchanged,
                                // so a pending page still applies.
                                mAddLoadLayout.setVisibility(View.GONE);
                                isLoading = false;
                            }
                        });
    }

    private void LoadMoreFromApi() {
        // The generation is captured when the request starts, say 3; if a refresh moves it to 4
        // before this page arrives, the page is ignored.
        final int generation = mListGeneration;
        mLoadMoreHintView.setVisibility(View.VISIBLE);
        AlmezoVolleyClient.with(MarketSearchResultFragment.this)
                .getMarketProductWithSearchAndMore(AppState.MarketProvinceID,mKeyword, MySort,mList.size(),
                        new AlmezoApiHandler<ProductList>() {
                            @Override
                            public void onSuccess(int statusCode, ProductList productList) {
                                // The hint is hidden before the generation check, so it also goes
                                // away for a dropped page.
                                mLoadMoreHintView.setVisibility(View.GONE);
                                if (generation != mListGeneration) {
                                    return;
                                }
                                mIsLoadingMore = false;
                                mNoMoreItems = false;

                                int curSize = mList.size();
                                // Paging ends once the loaded count plus this page reaches the
                                // total: 20 shown, 20 in the page and a total of 35 gives 40 ≥ 35.
                                if(mList.size() + productList.count >= productList.total)
                                {
                                    mNoMoreItems = true;
                                }

                                mList.addAll(productList.items);
                                // curSize was taken before addAll, so only the new range is
                                // announced and the cards above keep their place.
                                mAdapter.notifyItemRangeInserted(curSize, productList.items.size());


                            }

                            @Override
                            public void onFailure(int statusCode, String errorMsg) {
                                mLoadMoreHintView.setVisibility(View.GONE);
                                if (generation != mListGeneration) {
                                    return;
                                }
                                // Only the flag is cleared, so scrolling near the end again
                                // retries the same offset.
                                mIsLoadingMore = false;
                            }
                        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // position comes from the holder and indexes mList, which is the same list the adapter
        // draws.
        Product product = mList.get(position);

        onProductClick(product);
    }

    private void onProductClick(Product product) {
        // Records an analytics event, then opens the product screen through an intent action, with
        // the product's apiID as the "ProductID" extra.
        MobclickAgent.onEvent(getContext(),"ssdsp");
        Intent intent = new Intent("io.almezo.discovery.product");
        intent.putExtra("ProductID", product.apiID);
        startIntent(intent);
    }


    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.back_btn){
            TransitionHelper.with(MarketSearchResultFragment.this).pop();
        }

        // Tapping the tab for the sort already in use does nothing. While a refresh runs, MySort
        // is left unchanged, and the called method only shows a toast.
        if(v == mSortTime ){
            if(  MySort == 0){
                return;
            }
            else{
                if (!isLoading) MySort = 0;
                SortSelect(1);
            }

        }
        if(v == mSortSale ){
            if(  MySort == 1){
                return;
            }
            else{
                if (!isLoading) MySort = 1;
                SortSelect(2);
            }

        }
        // The default and bottom price views both choose sort 2 and call PriceSortCilck with 0;
        // the top view chooses sort 3 with 1.
        if(v == mSortPriceDefault || v == mSortPriceBottom ){
            if(  MySort == 2){
                return;
            }
            else{
                if (!isLoading) MySort = 2;
                PriceSortCilck(0);
            }
        }
        if(v == mSortPriceTop ){
            if(  MySort == 3){
                return;
            }
            else{
                if (!isLoading) MySort = 3;
                PriceSortCilck(1);
            }

        }
    }

    /**
     * isPrice 1 selects the time tab and 2 the sales tab, after the price views return to their
     * default state. If the chosen tab is already selected, the method returns without a refresh.
     * On the first call from onCreateView neither tab is selected, so the time tab is selected and
     * a refresh runs.
     */
    private void SortSelect(int isPrice){

        if(isLoading){
            Toast.makeText(getContext(), "正在请求数据，请稍后...", Toast.LENGTH_SHORT).show();
            return;
        }else{
            isLoading = true;
        }

        mSortPriceDefault.setVisibility(View.VISIBLE);
        mSortPriceTop.setVisibility(View.GONE);
        mSortPriceBottom.setVisibility(View.GONE);

        if( isPrice == 1){
            if(mSortTime.isSelected()){
                return;
            }else {
                mSortTime.setSelected(true);
                mSortSale.setSelected(false);
            }
        }
        if( isPrice == 2){
            if(mSortSale.isSelected()){
                return;
            }else {
                mSortSale.setSelected(true);
                mSortTime.setSelected(false);
            }

        }
        DoRefesh();
    }

    /**
     * isTop 0 shows the top price view and 1 the bottom one, after both tabs are unselected and
     * the default view is hidden. If the wanted view is already visible, the method returns
     * without a refresh.
     */
    private void PriceSortCilck(int isTop){

        if(isLoading){
            Toast.makeText(getContext(), "正在请求数据，请稍后...", Toast.LENGTH_SHORT).show();
            return;
        }
        mSortSale.setSelected(false);
        mSortTime.setSelected(false);
        mSortPriceDefault.setVisibility(View.GONE);

        if(isTop == 0){
            if(mSortPriceTop.getVisibility()==View.VISIBLE){
                return;
            }else{
                mSortPriceTop.setVisibility(View.VISIBLE);
                mSortPriceBottom.setVisibility(View.GONE);
            }

        }
        if(isTop == 1){
            if(mSortPriceBottom.getVisibility()==View.VISIBLE){
                return;
            }else {
                mSortPriceBottom.setVisibility(View.VISIBLE);
                mSortPriceTop.setVisibility(View.GONE);
            }

        }

        DoRefesh();
    }
}
