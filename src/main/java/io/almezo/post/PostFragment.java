/*
 * Hosts a tabbed ViewPager with one PostGroupFragment page for each post group returned by
 * getPostGroups. It also defines the intent actions and extra keys that the other post classes
 * send. onCreateView connects the pager to PostPagerAdapter and starts the group request. Until
 * that request succeeds, mGroupList is null and the adapter reports zero pages. onResume refreshes
 * the logged-in user's full profile into DataStore and AppState.
 */
package io.almezo.post;

import android.graphics.Color;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.data.DataStore;
import io.almezo.models.PostGroup;
import io.almezo.models.PostGroupList;
import io.almezo.models.User;

/**
 * 朋友圈
 */
public class PostFragment extends BaseFragment {
	public static final String TAG = "PostFragment";

	public static final String NAMESPACE = "io.almezo.post";
	/**
	 * Actions are NAMESPACE plus a suffix, e.g. ACTION_PHONE is "io.almezo.post.phone"; the ARG_
	 * keys go with them: ARG_NUMBER with ACTION_PHONE, ARG_URL_LIST and ARG_INDEX with
	 * ACTION_SHOW_IMAGE.
	 */
	public static final String ACTION_POST_REPLY = NAMESPACE + ".reply";
	public static final String ACTION_SHOP_DETAIL = NAMESPACE + ".shop.detail";
	public static final String ARG_SHOP_ID = "ShopID";
	public static final String ACTION_PUBLISH = NAMESPACE + ".publish";
	public static final String ACTION_PHONE = NAMESPACE + ".phone";
	public static final String ACTION_SHOW_IMAGE = NAMESPACE + ".image.show";
	public static final String ACTION_LOGIN_DIALOG = NAMESPACE + ".loginDialog";
	public static final String ARG_URL_LIST = "UrlList";
	public static final String ARG_INDEX = "Index";
	public static final String ARG_NUMBER = "Number";

	/**
	 * Null until getPostGroups succeeds; PostPagerAdapter reads it directly for count, pages and
	 * titles.
	 */
	private PostGroupList mGroupList; //当前users关注的类型列表

	private PostPagerAdapter mPagerAdapter;
	private TabLayout mTabLayout;
	private ViewPager mViewPager;

	public PostFragment() {
		// Required empty public constructor
	}

	@Override
	public String getTitle() {
		return "阡陌圈";
	}

	@Override
	public boolean shouldShowTabBar() {
		return false;
	}

	public static PostFragment newInstance() {
		PostFragment fragment = new PostFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The child fragment manager makes the page fragments belong to this fragment rather than
		// to the activity.
		mPagerAdapter = new PostPagerAdapter(getChildFragmentManager());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		Log.v(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_post_pager, container, false);
		mTabLayout = rootView.findViewById(R.id.sliding_tabs);
		mViewPager = rootView.findViewById(R.id.viewpager);

		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setPageMargin(40);
		mTabLayout.setTabMode(TabLayout.MODE_FIXED);

		// Runs on every onCreateView, so the groups are fetched again whenever the view is
		// rebuilt.
		getPostGroups();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateUser();

	}

	private void updateUser() {
		if(AppState.IsLoggedIn) {
			// Skipped when logged out; a failed request is ignored and the previous AppState.User
			// stays.
			AlmezoVolleyClient.with(this).getUserFull(new AlmezoApiHandler<User>() {
				@Override
				public void onSuccess(int statusCode, User response) {
					DataStore.from(getActivity()).StoreUser(response);
					AppState.User = response;
				}

				@Override
				public void onFailure(int statusCode, String response) {

				}
			});
		}
	}

	private void getPostGroups() {
		AlmezoVolleyClient.with(getActivity()).getPostGroups(new AlmezoApiHandler<PostGroupList>() {
			@Override
			public void onSuccess(int statusCode, PostGroupList response) {
				mGroupList = response;
				mPagerAdapter.notifyDataSetChanged();

				//标签
				int colorA = Color.parseColor("#21AA8E");
				int colorB = Color.parseColor("#999999");
				// Arguments are (normal, selected): #999999 for unselected tabs and #21AA8E for
				// the selected one.
				mTabLayout.setTabTextColors(colorB, colorA);
				// Called after notifyDataSetChanged so the tabs are built from the new page count
				// and getPageTitle names.
				mTabLayout.setupWithViewPager(mViewPager);
			}

			@Override
			public void onFailure(int statusCode, String response) {

			}
		});
	}

	class PostPagerAdapter extends FragmentPagerAdapter {
		private String TAG = "PostPagerAdapter";

		public PostPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			PostGroupFragment fragment = null;
			// The bounds check means a position beyond the loaded groups gets no page fragment
			// built.
			if (mGroupList != null && position < mGroupList.items.size()) {
				PostGroup group = mGroupList.items.get(position);
				fragment = PostGroupFragment.newInstance(group);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Zero until groups load, so the pager shows no pages before then.
			return mGroupList == null ? 0 : mGroupList.items.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String name = "";
			if (mGroupList != null && position < mGroupList.items.size()) {
				PostGroup group = mGroupList.items.get(position);
				name = group.name;
			}
			return name;
		}
	}

}
