/*
 * Shows one group's posts in a paged list. Each request asks the server for posts from an offset,
 * and the reply either replaces the list or is appended to it. The adapter and the click handler
 * share the single ArrayList created in onCreate, so posts added here are what the adapter shows
 * and what the click handler looks up. mIsLoading allows one request at a time. mNoMore stops
 * scroll paging after an empty page, until the next full refresh.
 */
package io.almezo.post;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Post;
import io.almezo.models.PostGroup;
import io.almezo.models.PostList;
import io.almezo.post.group.PostGroupAdapter;
import io.almezo.post.group.PostGroupClickListener;

import java.util.ArrayList;

/**
 * One tab of PostFragment: the posts of one group, in pages. It reloads from the start on every
 * resume and appends the next page when scrolled near the end. Item clicks are passed on to
 * PostGroupClickListener.
 */
public class PostGroupFragment extends BaseFragment implements ItemClickListener {
	public final static String TAG = "PostGroupFragment";

	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	private PostGroupAdapter mAdapter;
	private SwipeRefreshLayout mRefreshLayout;
	private View mEmptyView;

	private String mGroupID;
	private ArrayList<Post> mList;
	/**
	 * True while a request is out. It is set before the call and cleared in both replies, so a
	 * refresh asked for during another request is dropped.
	 */
	private boolean mIsLoading;
	private boolean mNoMore;

	private PostGroupClickListener mPostClickListener;

	public static PostGroupFragment newInstance(PostGroup group) {
		PostGroupFragment fragment = new PostGroupFragment();
		Bundle args = new Bundle();
		args.putString("GroupID", group.apiId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public boolean isEmbedded() { return true; }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be built through newInstance, which is the code that sets this
		// argument.
		mGroupID = getArguments().getString("GroupID");
		mList = new ArrayList<>();
		mAdapter = new PostGroupAdapter(this, mList);
		mPostClickListener = new PostGroupClickListener(getContext(), this, mList);
		mAdapter.setItemClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_message, container, false);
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
				// Pages when the last visible row is within two of the end. For example, with 20
				// items, seeing position 18 asks for offset 20.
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
		// Every resume reloads from offset 0, so returning to the tab shows the latest posts.
		getData(true);
	}

	/**
	 * A forced refresh asks for offset 0 and replaces the list when the reply arrives. Otherwise
	 * the page after the posts already held is appended.
	 */
	private void getData(final boolean forceRefresh) {
		if (mIsLoading) return;
		mIsLoading = true;
		// The offset is the number of posts already held. For example, 20 posts ask for the page
		// that starts at 20.
		int offset = mList.size();
		if (forceRefresh) {
			offset = 0;
			mNoMore = false;
		}
		AlmezoVolleyClient.with(this).getGroupPosts(mGroupID, offset, new AlmezoApiHandler<PostList>() {
			@Override
			public void onSuccess(int statusCode, PostList response) {
				mIsLoading = false;
				// The list is cleared only when the reply arrives, so the old posts stay visible
				// while a refresh runs.
				if (forceRefresh) {
					mList.clear();
				}
				// Only an empty page marks the end. A short page that is not empty does not, so
				// one more request is made before paging stops.
				if (response.items.size() == 0) {
					mNoMore = true;
				}
				mList.addAll(response.items);
				mEmptyView.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
				mRefreshLayout.setRefreshing(false);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, String response) {
				// On failure the list and mNoMore are kept, so scrolling can ask for the same page
				// again.
				mIsLoading = false;
				mRefreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	public void onItemClick(View view, int position) {
		mPostClickListener.onItemClick(view, position);
	}
}
