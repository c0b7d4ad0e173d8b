/*
 * Shows the seller's orders as three swipeable pages, with a TabLayout bound to a ViewPager. The
 * pager adapter creates each page's list fragment on first request and caches it in a field of
 * this fragment. The tab listener and onResume both read those fields. onCreateView enables the
 * options menu and then runs bindViews and setupViews, so the adapter and tabs are wired before
 * the view is returned. The single options menu sends an intent carrying AppState.ServicePhone.
 */
package io.almezo.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;

/**
 * Use the {@link NewOrderSellerPagerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewOrderSellerPagerFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "NewOrderSellerPagerFragment";

    private TabLayout mSlidingTabLayout;                 // sliding tab
    private ViewPager mViewPager;                        // viewpager

    private OrderSellerPagerAdapter mPagerAdapter;       // viewpager adapter

    private OrderSellerQmSendListFragment mQmSendFragment;      // 配送fragment
    private OrderSellerListFragment mITakeFragment;             // 自提fragment
    private OrderSellerListFragment mRefundProcessing;          // 已取消fragment
    private int mPosition;

    public NewOrderSellerPagerFragment() {
    }

    @Override
    public String getTitle() {
        return "订单";
    }

    /**
     * The arguments bundle is attached but left empty, because no page depends on arguments from
     * the caller.
     */
    public static NewOrderSellerPagerFragment newInstance() {
        NewOrderSellerPagerFragment fragment = new NewOrderSellerPagerFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean shouldShowTabBar() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_pager, container, false);

        setHasOptionsMenu(true);
        bindViews(rootView);

        return rootView;
    }

    private void bindViews(View rootView) {
        mViewPager = rootView.findViewById(R.id.viewpager);
        mSlidingTabLayout = rootView.findViewById(R.id.sliding_tabs);

        // MODE_FIXED lays out all three tabs at once instead of scrolling, which suits the fixed
        // page count returned by getCount.
        mSlidingTabLayout.setTabMode(TabLayout.MODE_FIXED);

        setupViews();
    }

    private void setupViews() {
        // getChildFragmentManager nests the page fragments under this fragment, so the pager's
        // fragments are managed within this fragment's own lifecycle.
        mPagerAdapter = new OrderSellerPagerAdapter(getChildFragmentManager());

        mViewPager.setAdapter(mPagerAdapter);

        int selectedColor = Color.parseColor("#21AA8E");
        int normalColor = Color.parseColor("#AAAAAA");

        // The first argument is the colour for unselected tabs and the second for the selected
        // tab.
        mSlidingTabLayout.setTabTextColors(normalColor, selectedColor);

        // This must follow setAdapter, because the tabs are built from the adapter's getCount and
        // getPageTitle.
        mSlidingTabLayout.setupWithViewPager(mViewPager);

        mSlidingTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions map one-to-one onto pager positions 0 to 2; any other position
                // falls to default and changes nothing.
                switch (tab.getPosition()) {
                    case 0:
                        mViewPager.setCurrentItem(tab.getPosition());
                        if (mQmSendFragment != null) {
                        }
                        break;
                    case 1:
                        mViewPager.setCurrentItem(tab.getPosition());
                        if (mITakeFragment != null) {
                        }
                        break;
                    case 2:
                        mViewPager.setCurrentItem(tab.getPosition());
                        if (mRefundProcessing != null) {
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The cached children are null until the adapter's getItem has built them, so each forward is
     * guarded and pages never shown are skipped.
     */
    public void onResume() {
        super.onResume();

        if (mITakeFragment != null) {
            mITakeFragment.onResume();
        }
        if (mQmSendFragment != null) {
            mQmSendFragment.onResume();
        }
        if (mRefundProcessing != null) {
            mRefundProcessing.onResume();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Inner class, so it can fill the outer fragment's cache fields; FragmentPagerAdapter calls
     * getItem only when its manager holds no fragment for that position.
     */
    class OrderSellerPagerAdapter extends FragmentPagerAdapter {

        public OrderSellerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null for any position outside 0 to 2, which getCount keeps the pager from
            // requesting.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    if (mQmSendFragment == null) {
                        // Page 0 uses its own fragment class, while pages 1 and 2 share
                        // OrderSellerListFragment and differ only in the string passed to
                        // newInstance.
                        mQmSendFragment = OrderSellerQmSendListFragment.newInstance("1");
                    }
                    fragment = mQmSendFragment;
                    break;
                case 1:
                    if (mITakeFragment == null) {
                        mITakeFragment = OrderSellerListFragment.newInstance("2");
                    }
                    fragment = mITakeFragment;
                    break;
                case 2:
                    if (mRefundProcessing == null) {
                        mRefundProcessing = OrderSellerListFragment.newInstance("3");
                    }
                    fragment =  mRefundProcessing;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same 0, 1, 2 order as getItem; other positions defer to the
            // superclass title.
            return position == 0 ? "配送"
                    : position == 1 ? "自提"
                    : position == 2 ? "已取消" : super.getPageTitle(position);
        }
    }

    // ActionBar
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated before calling super, so items from this menu come first.
        inflater.inflate(R.menu.menu_order_service, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent = new Intent("io.almezo.order.phone");
        // No item id is checked, so selecting any item in this menu sends the phone intent before
        // the superclass handles the selection.
        intent.putExtra("Phone", AppState.ServicePhone);
        startIntent(intent);
        return super.onOptionsItemSelected(item);
    }
}
