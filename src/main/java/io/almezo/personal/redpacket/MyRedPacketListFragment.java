/*
 * Loads a paged list of RedPacket items for one state code and shows it in a RecyclerView. The
 * state comes from the "State" argument; it is sent with each request and handed to the adapter.
 * getData either refreshes from offset 0 or appends from the current list size. The scroll
 * listener calls it when the last row comes into view, while the mIsLoadingMore and mNoMoreItems
 * flags keep at most one request running and stop paging at the server total. The adapter holds
 * the same Orders list, so the callbacks change it in place and then notify.
 */
package io.almezo.personal.redpacket;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.RedPacket;
import io.almezo.models.RedPacketList;
import io.almezo.personal.R;

import java.util.ArrayList;

public class MyRedPacketListFragment extends BaseFragment
        implements ItemClickListener, View.OnClickListener {

    public static final String TAG = MyRedPacketListFragment.class.getSimpleName();

    /**
     * Set once the loaded count equals the server total, and cleared by each forced refresh.
     */
    private boolean mNoMoreItems;
    private String CurrentState = "0";
    private RecyclerView mRecyclerView;
    private MyRedPacketListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private View mLoadMoreHintView;
    private ImageView mLoadMoreImg;

    private View mAddLoadLayout;
    private ImageView mAddLoadImg;

    private boolean mIsLoadingMore = false;
    /**
     * The adapter holds this same list by reference, and only the request callbacks clear or
     * append to it.
     */
    private ArrayList<RedPacket> Orders = new ArrayList<>();

    private View mNoRedPacketLayout;

    public static MyRedPacketListFragment newInstance(String state) {
        MyRedPacketListFragment fragment = new MyRedPacketListFragment();
        Bundle args = new Bundle();
        args.putString("State", state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the "State" argument that newInstance sets, because getArguments() returns null
        // for a fragment built without arguments.
        CurrentState = getArguments().getString("State");
        mAdapter = new MyRedPacketListAdapter(getContext(), Orders);
        mAdapter.setState(CurrentState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_red_packet_list,
                container, false);
        // bindViews must run first, because attachListeners uses mLayoutManager, which setupViews
        // creates inside bindViews.
        bindViews(view);
        attachListeners();

        // Runs each time the view is created, as a forced refresh from offset 0.
        getData(true);
        return view;
    }

    private void bindViews(View view) {
        mNoRedPacketLayout = view.findViewById(R.id.no_redpacket_layout);

        mRecyclerView = view.findViewById(R.id.red_packet_list);

        mLoadMoreImg = view.findViewById(R.id.loadmore_img);
        mLoadMoreHintView = view.findViewById(R.id.loadmore_hint_layout);

        mAddLoadImg = view.findViewById(R.id.add_load_img);
        mAddLoadLayout = view.findViewById(R.id.add_img_layout);

        Glide.with(this.getContext()).load(R.drawable.ic_load_more).into(mLoadMoreImg);
        Glide.with(this.getContext()).load(R.drawable.ic_load_more).into(mAddLoadImg);

        setupViews();
    }

    public void getData(final boolean forceRefresh) {
        if (forceRefresh) {
            // Scrolls to the top even when the request below is then skipped because another one
            // is still running.
            mRecyclerView.scrollToPosition(0);
        }

        // A refresh asked for during a load-more is dropped, not queued.
        if(mIsLoadingMore) {
            return;
        }

        if (forceRefresh) {
            mNoMoreItems = false;
        }

        mIsLoadingMore = true;

        // Load-more starts from the current count: with 20 items loaded, the next request uses
        // offset 20.
        int offset = Orders.size();

        if (forceRefresh) {
            // Refresh and load-more use separate spinners, and each is hidden again when its own
            // request finishes.
            mAddLoadLayout.setVisibility(View.VISIBLE);
            offset = 0;
        } else {
            mLoadMoreHintView.setVisibility(View.VISIBLE);
        }

        AlmezoVolleyClient.with(getContext())
                .getRedPacketList(CurrentState, offset, 0, new AlmezoApiHandler<RedPacketList>() {
                    @Override
                    public void onSuccess(int statusCode, RedPacketList response) {
                        mIsLoadingMore = false;
                        if (forceRefresh) {
                            Orders.clear();
                            mAddLoadLayout.setVisibility(View.GONE);
                        } else {
                            mLoadMoreHintView.setVisibility(View.GONE);
                        }
                        // Compared before the new items are added. On a refresh the list was just
                        // cleared, so this holds only when total is 0. On a load-more with 20
                        // loaded and a total of 20, it stops further paging.
                        if (response != null && Orders.size() == response.total) {
                            mNoMoreItems = true;
                        }

                        if (response != null) {
                            if (response.items.size() != 0) {
                                if (mNoRedPacketLayout.getVisibility() == View.VISIBLE) {
                                    mNoRedPacketLayout.setVisibility(View.GONE);
                                }
                                Orders.addAll(response.items);
                            } else if (forceRefresh) {
                                mNoRedPacketLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int statusCode, String errorString) {
                        // Failure only resets the flag and the spinner; the list and mNoMoreItems
                        // stay as they were, so scrolling again retries.
                        mIsLoadingMore = false;
                        if (forceRefresh) {
                            mAddLoadLayout.setVisibility(View.GONE);
                        } else {
                            mLoadMoreHintView.setVisibility(View.GONE);
                        }
                        showNetworkToast();
                    }
                });
    }

    private void setupViews() {
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    private void attachListeners() {
        mAdapter.setItemClickListener(this);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();

                // Fires when the last row is visible: with 10 rows, a last visible position of 9
                // meets 9 >= 9. With no rows, findLastVisibleItemPosition returns -1, which also
                // meets -1 >= -1.
                if (lastVisibleItem >= totalItemCount - 1
                        && !mIsLoadingMore
                        && !mNoMoreItems) {
                    getData(false);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Clicks on the whole row also arrive here, but only the use-now button starts an intent,
        // which carries a custom action.
        if (view.getId() == R.id.use_now) {
            Intent intent = new Intent("io.almezo.personal.goMain");
            startIntent(intent);
        }
    }

    @Override
    public boolean isEmbedded() {
        return true;
    }
}
