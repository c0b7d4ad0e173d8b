/*
 * Lists the current user's shop products page by page and lets the owner edit, put online, take
 * offline or delete each one. onCreate loads the user and shop from DataStore and builds the
 * adapter over mList, and onCreateView binds the views and listeners. onResume and
 * swipe-to-refresh reload from offset 0, while scrolling near the end appends the next page.
 * mIsLoadingMore allows one list request at a time, and mNoMoreItems stops paging once the
 * server's total is reached. Each item action sends a request, disables the tapped control while
 * it runs and, on success, drops the product from mList.
 */
package io.almezo.shelf;

import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoClient;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.data.DataStore;
import io.almezo.models.Product;
import io.almezo.models.ProductList;
import io.almezo.models.Shop;
import io.almezo.models.User;
import io.almezo.shelf.products.ShelfProductsAdapter;

import java.util.ArrayList;

public class ShelfProductsFragment extends BaseFragment implements ItemClickListener, View.OnClickListener
{
    public static final String TAG = "ShelfProductsFragment";
    private RecyclerView mRecyclerView;
    /**
     * The adapter holds this same mList instance, so changes to mList appear on screen only after
     * one of its notify calls.
     */
    private ShelfProductsAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mNotPublishView;
    private Button publish;

    private ArrayList<Product> mList;

    private User mUser;
    private Shop mShop;
    private boolean mIsSelling;
    /**
     * True while any getShopProducts request is in flight, whether it is a refresh or a next page;
     * getData does nothing while it is set.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Set once the loaded items reach the server's total. Only the scroll listener checks it, and
     * every refresh clears it.
     */
    private boolean mNoMoreItems = false;

    private LinearLayoutManager mLayoutManager;

    public static ShelfProductsFragment newInstance(boolean isSelling)
    {
        ShelfProductsFragment fragment = new ShelfProductsFragment();
        // The value is set on the field for immediate use and also stored in the arguments, which
        // onCreate reads back. A fragment re-created by the system gets its arguments again but
        // not this field.
        fragment.mIsSelling = isSelling;
        Bundle args = new Bundle();
        args.putBoolean("isSelling", isSelling);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isEmbedded()
    {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The user and the shop must exist: mUser is dereferenced here, and mShop.apiId is read by
        // every list request.
        mUser = DataStore.from(this).GetUser(AppState.Username);
        mShop = mUser.shop;

        if (getArguments() != null)
        {
            mIsSelling = getArguments().getBoolean("isSelling", mIsSelling);
        }

        mList = new ArrayList<>();
        // The adapter is built before any view exists, so the same instance is attached again in
        // setupViews whenever the view is re-created.
        mAdapter = new ShelfProductsAdapter(getActivity(), mList, mIsSelling);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_shelf_products, container, false);
        bindViews(rootView);
        attachListeners();

        return rootView;
    }

    private void bindViews(View rootView)
    {
        mNotPublishView = rootView.findViewById(R.id.notpublish);
        mRecyclerView = rootView.findViewById(R.id.product_list);
        publish = ((Button) rootView.findViewById(R.id.publish_bt));
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

        setupViews();
    }

    private void setupViews()
    {
        // The empty-state view stays hidden until a response or failure finds the list empty.
        mNotPublishView.setVisibility(View.GONE);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        mRecyclerView.setAdapter(mAdapter);

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
    }

    private void attachListeners()
    {
        mAdapter.setItemClickListener(this);
        publish.setOnClickListener(this);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                getData(true);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();

                // load the next page when nearing the end of the list
                if (lastVisibleItem >= totalItemCount - 2)
                {
                    if (!mIsLoadingMore && !mNoMoreItems)
                    {
                        getData(false);
                    }
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // This runs on every resume, so coming back from the edit or publish screens reloads the
        // first page.
        getData(true);
    }

    private void getData(final boolean forceRefresh)
    {
        // A refresh asked for while another request is in flight is dropped, not queued.
        if (!mIsLoadingMore)
        {
            if (forceRefresh)
            {
                mNoMoreItems = false;
            }

            mIsLoadingMore = true;

            // The next page starts after what is already loaded: with 20 items the request uses
            // offset 20, and a refresh uses 0.
            int offset = mList.size();
            if (forceRefresh)
            {
                offset = 0;
            }

            AlmezoVolleyClient.with(this).getShopProducts(mShop.apiId, offset, new AlmezoApiHandler<ProductList>()
            {

                @Override
                public void onSuccess(int statusCode, ProductList response)
                {
                    mIsLoadingMore = false;

                    if (forceRefresh)
                    {
                        // Clearing only when the response arrives keeps the old rows on screen
                        // while a refresh is running.
                        mList.clear();
                    }
                    mNoMoreItems = false;
                    // The check is made before the new items are added. With 20 loaded, count 10
                    // and total 30, 20 + 10 reaches 30 and paging stops. After a refresh clear the
                    // size is 0, so a first page of 10 out of 30 leaves paging on.
                    if ((mList.size() + response.count) >= response.total)
                    {
                        mNoMoreItems = true;
                    }
                    if (response.items.size() != 0)
                    {
                        mList.addAll(response.items);
                        mAdapter.notifyDataSetChanged();
                    }

                    if (mList.size() == 0)
                    {
                        mNotPublishView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mNotPublishView.setVisibility(View.GONE);
                    }

                    // Ends the swipe spinner after both refreshes and page loads.
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(int statusCode, String response)
                {
                    mIsLoadingMore = false;
                    mSwipeRefreshLayout.setRefreshing(false);

                    // On failure the list is kept, and the empty-state view shows only when
                    // nothing had been loaded before.
                    if (mList.size() == 0)
                    {
                        mNotPublishView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mNotPublishView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.publish_bt)
        {
            // Opens the publish screen through an implicit intent action handed to BaseFragment's
            // startIntent.
            Intent intent = new Intent("io.almezo.shelf.choose.publish");

            startIntent(intent);
        }
    }

    @Override
    public void onItemClick(final View view, final int position)
    {
        // The callbacks look the product up again, since the list may change before they run.
        final Product product = mList.get(position);

        // Several child views of a row report here through the adapter, and the view id selects
        // the action. The row itself and its edit control both open the editor with the product's
        // apiID.
        if (view.getId() == R.id.product_view
                || view.getId() == R.id.shelf_control_edit)
        {
            Intent intent = new Intent("io.almezo.shelf.edit.product");
            intent.putExtra("ProductID", product.apiID);
            startIntent(intent);
        }

        if (view.getId() == R.id.shelf_control_online)
        {
            // The control stays disabled while the request runs, so repeated taps do not send
            // duplicate state changes; it is enabled again only on failure.
            view.setEnabled(false);
            Product modifyProduct = new Product();
            // Only state is set on this otherwise empty Product: true for the online control here,
            // false for the offline one below.
            modifyProduct.state = true;
            AlmezoVolleyClient.with(this).modifyProductState(product.apiID, modifyProduct, new AlmezoApiHandler<Product>()
            {
                @Override
                public void onSuccess(int statusCode, Product response)
                {
                    // On success the product leaves this list; if it is no longer in mList,
                    // nothing is removed.
                    int index = mList.indexOf(product);
                    if (index >= 0)
                    {
                        mList.remove(index);
                        mAdapter.notifyItemRemoved(index);
                    }

                    // getContext returns null once the fragment is detached, which can happen
                    // before a slow response arrives.
                    if (getContext() != null)
                    {
                        Toast.makeText(getContext(), "上架成功", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, String response)
                {
                    showNetworkToast();
                    view.setEnabled(true);
                }
            });
        }
        if (view.getId() == R.id.shelf_control_offline)
        {
            view.setEnabled(false);
            Product modifyProduct = new Product();
            modifyProduct.state = false;
            AlmezoVolleyClient.with(this).modifyProductState(product.apiID, modifyProduct, new AlmezoApiHandler<Product>()
            {
                @Override
                public void onSuccess(int statusCode, Product response)
                {
                    int index = mList.indexOf(product);
                    if (index >= 0)
                    {
                        mList.remove(index);
                        mAdapter.notifyItemRemoved(index);
                    }

                    if (getContext() != null)
                    {
                        Toast.makeText(getContext(), "下架成功", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, String response)
                {
                    showNetworkToast();
                    view.setEnabled(true);
                }
            });
        }
        if (view.getId() == R.id.shelf_control_delete)
        {
            view.setEnabled(false);
            // Deletion goes through AlmezoClient with the activity, unlike the state changes,
            // which use AlmezoVolleyClient with the fragment.
            AlmezoClient.with(getActivity()).deleteProduct(product.apiID, new AlmezoApiHandler<Product>()
            {
                @Override
                public void onSuccess(int statusCode, Product response)
                {
                    int index = mList.indexOf(product);
                    if (index >= 0)
                    {
                        mList.remove(index);
                        mAdapter.notifyItemRemoved(index);
                    }
                }

                @Override
                public void onFailure(int statusCode, String response)
                {
                    if (getContext() != null)
                    {
                        // A failed delete shows its own retry message rather than
                        // showNetworkToast.
                        Toast.makeText(getContext(), "删除失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    view.setEnabled(true);
                }
            });
        }
        if (view.getId() == R.id.shelf_control_share)
        {
            // Sharing sends no request and only shows a fixed notice.
            if (getContext() != null)
            {
                Toast.makeText(getContext(), "即将开通,敬请期待", Toast.LENGTH_SHORT).show();
            }
        }

    }


}
