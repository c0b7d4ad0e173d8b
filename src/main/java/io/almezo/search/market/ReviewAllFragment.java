/*
 * Shows one product's reviews as a paged list that reloads from the start on every resume and
 * appends further pages as the user scrolls near the end. onCreate reads the product id and builds
 * the adapter over the shared RemarksList, and onCreateView binds the views and listeners. getData
 * then fetches pages from the API: mIsLoadingMore keeps at most one request in flight, and
 * mNoMoreItems stops further appends once a page comes back empty. Tapping one of a review's four
 * image slots opens an image viewer on that review's comma-separated picture URLs, starting at the
 * tapped slot.
 */
package io.almezo.search.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.models.OrderRemarkList;
import io.almezo.models.RemarkBean;
import io.almezo.search.R;

import java.util.ArrayList;

public class ReviewAllFragment extends BaseFragment implements ItemClickListener {

    public static final String TAG = "RemarksFragment";

    /**
     * The adapter holds this same list, so getData changes it in place and then notifies the
     * adapter; its size is the offset for the next page.
     */
    private ArrayList<RemarkBean> RemarksList = new ArrayList<>();
    private ReviewAllAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private RecyclerView mRecyclerView;
    private ImageView mLoadMoreImg;
    private View mLoadMoreHintView;
    private ImageView mAddLoadImg;
    private View mAddLoadLayout;

    /**
     * True from the moment a request is sent until its success or failure callback runs; getData
     * and the scroll listener both check it so requests never overlap.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set when a page comes back null or empty; only a refresh clears it.
     */
    private boolean mNoMoreItems = false;
    private String mProductID;

    public ReviewAllFragment() {
    }

    /**
     * The product id goes into the arguments bundle under "ProductID", which onCreate reads back;
     * creating the fragment any other way leaves no arguments for onCreate to read.
     */
    public static ReviewAllFragment newInstance(String productID) {
        ReviewAllFragment fragment = new ReviewAllFragment();
        Bundle args = new Bundle();
        args.putString("ProductID",productID);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProductID = getArguments().getString("ProductID");
        mAdapter = new ReviewAllAdapter(getContext(), RemarksList);
    }

    @Override
    public void onResume() {
        // Reloads the first page on every resume, including the first one; this runs after
        // onCreateView, so the load indicators that getData touches are already bound.
        super.onResume();
        getData(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review_all, container, false);
        bindViews(view);
        attachListeners();
        return view;
    }

    private void bindViews(View view) {
        mRecyclerView = view.findViewById(R.id.review_list);
        mLoadMoreImg = view.findViewById(R.id.loadmore_img);
        mLoadMoreHintView = view.findViewById(R.id.loadmore_hint_layout);
        mAddLoadImg = view.findViewById(R.id.add_load_img);
        mAddLoadLayout = view.findViewById(R.id.add_img_layout);
        Glide.with(getContext()).load(R.drawable.ic_load_more).into(mLoadMoreImg);
        Glide.with(getContext()).load(R.drawable.ic_load_more).into(mAddLoadImg);
        setupViews();
    }

    private void setupViews() {
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        // The adapter is created in onCreate, which the fragment lifecycle runs before the view is
        // built.
        mRecyclerView.setAdapter(mAdapter);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
    }

    private void attachListeners() {
        mAdapter.setItemClickListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads the next page once the last visible row is within two of the end; e.g.
                // with 20 rows loaded, showing position 18 triggers it.
                if (mLayoutManager.findLastVisibleItemPosition() >= mLayoutManager.getItemCount() - 2) {
                    if (!mIsLoadingMore && !mNoMoreItems) {
                        getData(false);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void getData(final boolean forceRefresh) {
        // A refresh requested while a page is still loading is dropped, not queued.
        if (mIsLoadingMore) return;
        if (forceRefresh) {
            mNoMoreItems = false;
        }
        mIsLoadingMore = true;
        // Appending continues from the current size; e.g. with 20 reviews held, the next request
        // asks from offset 20, while a refresh asks from 0.
        int offset = RemarksList.size();
        if (forceRefresh) {
            offset = 0;
            // A refresh shows the full loading layout; an append shows the smaller footer hint
            // instead.
            mAddLoadLayout.setVisibility(View.VISIBLE);
        }else{
            mLoadMoreHintView.setVisibility(View.VISIBLE);
        }

        AlmezoVolleyClient.with(getContext()).getProductReviews(mProductID,offset, new AlmezoApiHandler<OrderRemarkList>() {
            @Override
            public void onSuccess(int statusCode, OrderRemarkList response) {
                mIsLoadingMore = false;
                if (forceRefresh) {
                    mAddLoadLayout.setVisibility(View.GONE);
                    // The list is cleared only when the refreshed page arrives, so old reviews
                    // stay visible while it loads.
                    RemarksList.clear();
                }else{
                    mLoadMoreHintView.setVisibility(View.GONE);
                }
                // Any null or empty reply ends paging, including on a refresh, which then leaves
                // the list empty.
                mNoMoreItems = response == null || response.items.size() == 0;

                if (response != null && response.items.size() != 0) {
                    RemarksList.addAll(response.items);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String error) {
                // The flag is cleared and the indicator hidden, so the next scroll or resume can retry.
                mIsLoadingMore = false;
                if (forceRefresh) {
                    mAddLoadLayout.setVisibility(View.GONE);
                }else{
                    mLoadMoreHintView.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public String getTitle() {
        return "全部评论";
    }

    @Override
    public void onItemClick(View child, int position) {
        // Each of the four image views maps to its slot index 0 to 3; a tap on any other child
        // view does nothing.
        if(child.getId() == R.id.img_0){
            ImageClicked(RemarksList.get(position).pictureList,0);
        }
        if(child.getId() == R.id.img_1){
            ImageClicked(RemarksList.get(position).pictureList,1);
        }
        if(child.getId() == R.id.img_2){
            ImageClicked(RemarksList.get(position).pictureList,2);
        }
        if(child.getId() == R.id.img_3){
            ImageClicked(RemarksList.get(position).pictureList,3);
        }
    }

    /**
     * Splits the comma-separated URL string into a list and starts the image viewer action with
     * that list and the tapped index; e.g. "a,b,c" with index 1 opens on "b".
     */
    public void ImageClicked(String pictureList,int index){
        String[] urlList = pictureList.split(",");
        ArrayList<String> PictureList = new ArrayList<String>();
        for(String url:urlList){
            PictureList.add(url);
        }
        Intent intent = new Intent("io.almezo.search.image.show");
        intent.putStringArrayListExtra("UrlList",PictureList);
        intent.putExtra("Index",index);
        startIntent(intent);
    }
}
