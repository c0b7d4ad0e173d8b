/*
 * Hosts a ViewPager of child fragments and refreshes the signed-in user's full profile each time
 * it resumes. The class also gathers the intent action names and extra keys for the shop screens
 * as constants. Its inner ShopPagerAdapter supplies pages to the pager through this fragment's
 * child fragment manager.
 */
package io.almezo.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.data.DataStore;
import io.almezo.models.User;

public class ShopFragment extends BaseFragment {

	public static final String TAG = "ShopFragment";

	public static final String NAMESPACE = "io.almezo.shop";

	/**
	 * Actions are NAMESPACE plus a suffix; e.g. ACTION_DETAIL is "io.almezo.shop.detail".
	 */
	public static final String ACTION_LOGIN = NAMESPACE + ".login";
	public static final String ACTION_DETAIL = NAMESPACE + ".detail";
	public static final String ACTION_PHONE = NAMESPACE + ".phone";
	public static final String ACTION_SERVICE = NAMESPACE + ".service";
    public static final String ACTION_PRODUCT_DETAIL = NAMESPACE + ".product.detail";
    public static final String ACTION_SHOW_IMAGE = NAMESPACE + ".image.show";
	public static final String ACTION_BASKET = NAMESPACE + ".basket";
	public static final String ACTION_EXPENSE = NAMESPACE + ".expense";
	public static final String ACTION_INTRODUCTION = NAMESPACE + ".description";

	/**
	 * Keys for intent extras; ARG_SHOP_ID has the same value, "ShopID", that the favorites list
	 * puts in its shop-detail intent.
	 */
	public static final String ARG_SHOP_ID = "ShopID";
    public static final String ARG_INDEX = "Index";
    public static final String ARG_PRODUCT_ID = "ProductID";
    public static final String ARG_URL_LIST = "UrlList";
	public static final String ARG_NUMBER = "Number";


	private ShopPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;

	public static ShopFragment newInstance() {
		ShopFragment fragment = new ShopFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateUser();
	}

	/**
	 * Returns at once with no login; on success the reply is both saved through DataStore and set
	 * as AppState.User, and a failure leaves both unchanged.
	 */
	private void updateUser() {
		if (!AppState.IsLoggedIn)
			return;
		AlmezoVolleyClient.with(this).getUserFull(new AlmezoApiHandler<User>() {
			@Override
			public void onSuccess(int statusCode, User response) {
				DataStore.from(getActivity()).StoreUser(response);
				AppState.User = response;
			}

			@Override
			public void onFailure(int statusCode, String error) {
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop_pager, container, false);

		setHasOptionsMenu(true);

		// The child fragment manager makes the pages belong to this fragment rather than to the
		// activity.
		mPagerAdapter = new ShopPagerAdapter(getChildFragmentManager());

		mViewPager = view.findViewById(R.id.viewpager);
		mViewPager.setAdapter(mPagerAdapter);

		// Leaves a 40-pixel gap between adjacent pages.
		mViewPager.setPageMargin(40);

		return view;
	}


	class ShopPagerAdapter extends FragmentPagerAdapter {

		private String TAG = "ShopPagerAdapter";

		public ShopPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

	}

}
