/*
 * Shows a pull-to-refresh, paged list of Inviter records from getInvitedList. A refresh, run on
 * every resume or swipe, asks for offset 0 and replaces the list. Scrolling near the end asks for
 * the page at offset mList.size() and appends it. The scroll listener and the request callbacks
 * share mIsLoadingMore, mNoMoreItems and mRefreshGeneration, which keep page requests single and
 * drop stale ones. Tapping an item's sub_action view sends an intent carrying that item's toUser
 * username.
 */
package io.almezo.personal;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Inviter;
import io.almezo.models.InviterList;
import io.almezo.personal.earning.InviterListAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PersonalInvitedListFragment extends BaseFragment implements View.OnClickListener, ItemClickListener {

    public static final String TAG = "PersonalInvitedListFragment";

    /**
     * Set before a page request goes out so that the many onScrolled calls during one scroll send
     * a single request. A received page, a failed request or a refreshed list clears it.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Counts refreshed lists so that a page requested for an earlier list is ignored.
     */
    private int mRefreshGeneration = 0;
    /**
     * Set when a refresh returns fewer than 10 items or a later page returns none, and cleared at
     * the start of each refresh; while set, scrolling sends no page request.
     */
    private boolean mNoMoreItems = false;

    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    /**
     * Backs the adapter, which is given this same list, so every change here must be followed by
     * an adapter notification.
     */
    private ArrayList<Inviter> mList;

    private View mEmptyLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private InviterListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    public static PersonalInvitedListFragment newInstance() {
        PersonalInvitedListFragment fragment = new PersonalInvitedListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ArrayList<Inviter>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invited_list, container, false);
        bindViews(rootView);
        // InitView must run before attachListeners, because it creates mAdapter and
        // attachListeners calls a method on it.
        InitView();
        attachListeners();
        return rootView;
    }

    private void bindViews(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.invited_list);
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        mEmptyLayout = rootView.findViewById(R.id.empty_data_layout);
    }

    private void attachListeners() {
        mAdapter.setItemClickListener(this);
    }

    private void InitView() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        mAdapter = new InviterListAdapter(getContext(), mList);
        mRecyclerView.setAdapter(mAdapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisible = mLayoutManager.findLastVisibleItemPosition();
                int totalCount = mLayoutManager.getItemCount();
                Log.v(TAG, "Scroll " + lastVisible + "/" + totalCount);
                // Fires when the last visible row is within two rows of the end: with 10 rows,
                // last visible index 8 gives 8 >= 8. An empty list also passes, since
                // findLastVisibleItemPosition returns -1 there and -1 >= -2.
                if (lastVisible >= totalCount - 2) {
                    if (!mIsLoadingMore && !mNoMoreItems) {
                        mIsLoadingMore = true;
                        LoadMoreFromApi();
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DoRefesh();
            }
        });
    }

    private void DoRefesh() {
        mNoMoreItems = false;
        // Shows the spinner when the refresh starts from onResume rather than from a swipe.
        mSwipeRefreshLayout.setRefreshing(true);
        AlmezoVolleyClient.with(this).getInvitedList(0, new AlmezoApiHandler<InviterList>() {
            @Override
            public void onSuccess(int statusCode, InviterList result) {
                mSwipeRefreshLayout.setRefreshing(false);
                // The refresh replaces the list, so any page request still in flight targeted old
                // offsets; raising the generation makes its reply be dropped, and clearing the
                // flag lets scrolling load pages for the new list.
                mIsLoadingMore = false;
                ++mRefreshGeneration;
                mList.clear();
                if (result.items.size() == 0) {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mEmptyLayout.setVisibility(View.GONE);
                    // A first page shorter than 10 items is treated as the whole list.
                    if (result.items.size() < 10) {
                        mNoMoreItems = true;
                    }
                    mList.addAll(result.items);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void LoadMoreFromApi() {
        final int generation = mRefreshGeneration;
        // The offset is the count already loaded, so after a first page of 10 this asks from
        // offset 10.
        AlmezoVolleyClient.with(this).getInvitedList(mList.size(), new AlmezoApiHandler<InviterList>() {
            @Override
            public void onSuccess(int statusCode, InviterList result) {
                // A refresh succeeded after this request went out, so the page belongs to the
                // replaced list and is discarded.
                if (generation != mRefreshGeneration) {
                    return;
                }
                mIsLoadingMore = false;
                // Taken before appending: with 10 rows and 3 received, insertions are reported at
                // 10, 11 and 12. A short but non-empty page leaves mNoMoreItems unset, so reaching
                // the end sends another request.
                int insertPos = mList.size();
                if (result.items.size() == 0) {
                    mNoMoreItems = true;
                    return;
                }
                for (int index = 0; index < result.items.size(); ++index) {
                    Inviter session = result.items.get(index);
                    mList.add(session);
                    mAdapter.notifyItemInserted(index + insertPos);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                // A failure of a stale request must not clear the flag, which may belong to a page
                // requested for the newer list; the toast shows either way.
                if (generation == mRefreshGeneration) {
                    mIsLoadingMore = false;
                }
                showNetworkToast();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        DoRefesh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(View childView, int position) {
        // Only taps on the sub_action child view act; position indexes mList.
        if (childView.getId() == R.id.sub_action) {
            Inviter item = mList.get(position);
            Intent intent = new Intent("io.almezo.personal.goSub");
            intent.putExtra("SubID", item.toUser.username);
            startIntent(intent);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public String getTitle() {
        return "已成功邀请";
    }
}
