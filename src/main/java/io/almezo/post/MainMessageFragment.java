/*
 * Shows a paged, pull-to-refresh list of posts from getMainMessageData, plus an options menu that
 * asks for a call to AppState.ServicePhone. onCreate builds one mList and hands that same instance
 * to PostGroupAdapter and PostGroupClickListener, so both see every change getData makes. getData
 * is the only loader. A refresh, from a swipe or from each onResume, restarts at offset 0 and
 * replaces the list. Scrolling near the end appends a page, using the current list size as the
 * offset. mIsLoading keeps requests from overlapping, and mNoMore stops appends after an empty
 * page until the next refresh.
 */
package io.almezo.post;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Post;
import io.almezo.models.PostList;
import io.almezo.post.group.PostGroupAdapter;
import io.almezo.post.group.PostGroupClickListener;

import java.util.ArrayList;

public class MainMessageFragment extends BaseFragment implements ItemClickListener {
	public final static String TAG = "PostGroupFragment";

	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	private PostGroupAdapter mAdapter;
	private SwipeRefreshLayout mRefreshLayout;

	private View mEmptyView;

	/**
	 * Mutated in place and never replaced, so adapter positions and the click listener's lookups
	 * refer to the same posts.
	 */
	private ArrayList<Post> mList;
	/**
	 * Set when getData starts a request and cleared in either callback; while it is set, getData
	 * does nothing.
	 */
	private boolean mIsLoading;
	/**
	 * Set when a page comes back with zero items; cleared only by a forced refresh.
	 */
	private boolean mNoMore; //没有更多的

	//点击监听
	private PostGroupClickListener mPostClickListener;

	public MainMessageFragment() {
		// Required empty public constructor
	}

	public static MainMessageFragment newInstance() {
		MainMessageFragment fragment = new MainMessageFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public String getTitle() {
		return "消息";
	}

	@Override
	public boolean shouldShowTabBar() {
		return false;
	}

	@Override
	public boolean isEmbedded() { return false; }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate rather than onCreateView, so loaded posts and the adapter survive a
		// rebuilt view.
		mList = new ArrayList<>();
		mAdapter = new PostGroupAdapter(this, mList);
		mPostClickListener = new PostGroupClickListener(getContext(), this, mList);
		// Must be set before holders are created, since the adapter passes the listener into each
		// holder; clicks come back to onItemClick below.
		mAdapter.setItemClickListener(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_main_message, container, false);

		//Menu
		this.setHasOptionsMenu(true);

		mEmptyView = rootView.findViewById(R.id.empty_view);
		mLayoutManager = new LinearLayoutManager(this.getActivity());

		mRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData(true);
			}
		});

		mRecyclerView = rootView.findViewById(R.id.message_list);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
				int totalItemCount = mLayoutManager.getItemCount();
				// Example: with 20 items, a last visible position of 18 meets 18 >= 18 and loads
				// the next page at offset 20; the two flags stop repeated scroll events from
				// sending duplicate requests.
				if (lastVisibleItem >= totalItemCount - 2 && !mIsLoading && !mNoMore) {
					getData(false);
				}
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the foreground reloads the first page, dropping any appended pages.
		getData(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_message, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The selected item's id is not checked, so choosing any menu item sends the phone action
		// with the service number.
		Intent intent = new Intent(PostFragment.ACTION_PHONE);
		intent.putExtra(PostFragment.ARG_NUMBER, AppState.ServicePhone);
		startIntent(intent);
		return super.onOptionsItemSelected(item);
	}

	private void getData(final boolean forceRefresh) {
		if (!mIsLoading) {
			mIsLoading = true;
			final Context appContext = this.getActivity().getApplicationContext();
			// The offset is the number of posts already held, so the next page starts right after
			// them; a forced refresh uses 0 and clears mNoMore so appending can resume.
			int offset = mList.size();
			if(forceRefresh) {
				offset = 0;
				mNoMore = false;
			}
			AlmezoVolleyClient.with(this.getActivity()).getMainMessageData(offset, new AlmezoApiHandler<PostList>() {
				@Override
				public void onSuccess(int statusCode, PostList response) {
					mIsLoading = false;
					if (forceRefresh) {
						// The old list stays on screen while the refresh request runs and is
						// cleared only when the reply arrives.
						mList.clear();
					}
					if (response.items.size() == 0) {
						mNoMore = true;
					} else {
						mList.addAll(response.items);

						// Stores the first held post's time under "MessageLastTime" in preferences
						// "QM". After a refresh that is the newest page's first item; after an
						// append it is unchanged. commit writes synchronously.
						Long time = mList.get(0).time.getTime();
						SharedPreferences sp = appContext.getSharedPreferences("QM", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putLong("MessageLastTime", time);
						editor.commit();
					}
					// Driven by the whole list, not the page, so an empty appended page keeps the
					// rows visible.
					if (mList.size() == 0) {
						mEmptyView.setVisibility(View.VISIBLE);
					} else {
						mEmptyView.setVisibility(View.GONE);
					}
					mRefreshLayout.setRefreshing(false);
					mAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(int statusCode, String response) {
					mIsLoading = false;
					// A failed append keeps the list and leaves mNoMore alone, so scrolling can
					// retry; a failed refresh empties the list and shows the empty view.
					if (forceRefresh) {
						mList.clear();
						mEmptyView.setVisibility(View.VISIBLE);
					}
					mRefreshLayout.setRefreshing(false);
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		mPostClickListener.onItemClick(view, position);
	}
}
