/*
 * Shows the seller's orders in four tabs, each an OrderSellerListFragment for status "10", "20",
 * "30" or "40". The opening tab comes from the "Index" argument set by newInstance. The pager
 * adapter creates each list fragment on first use and caches it in a field. instantiateItem
 * refreshes those fields from the fragment manager. onResume and refreshSendEndData reload the
 * lists through the fields with getData(true). Tab titles come from the mTitle fields.
 */
package io.almezo.order.market;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.models.SysSet;
import io.almezo.order.R;

public class NewOrderSellerPagerFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "NewOrderSellerPagerFragment";

    private ViewPager mViewPager;
    private TabLayout mSlidingTabLayout;
    private OrderSellerPagerAdapter mPagerAdapter;
    /**
     * Each page field stays null until the pager has instantiated that page, so every caller
     * checks for null first.
     */
    private OrderSellerListFragment mSendEnd;
    private OrderSellerListFragment mPayed;
    private OrderSellerListFragment mSending;
    private OrderSellerListFragment mConfirm;

    /**
     * Page to show first, read in onCreate from the "Index" argument.
     */
    private int mIndex;
    /**
     * Read by getPageTitle; the tabs pick these up through setupWithViewPager.
     */
    private String mTitle0 = "待发货";
    private String mTitle1 = "待收货";
    private String mTitle2 = "待评价";
    private String mTitle3 = "已完成";

    /**
     * onCreate reads "Index" from the arguments, so instances must come from here and not from the
     * bare constructor.
     */
    public static NewOrderSellerPagerFragment newInstance(int index) {
        NewOrderSellerPagerFragment instance = new NewOrderSellerPagerFragment();
        Bundle args = new Bundle();
        args.putInt("Index",index);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIndex = this.getArguments().getInt("Index");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_order_pager, container, false);

        setHasOptionsMenu(true);

        bindViews(rootView);

        // Runs after bindViews has attached the adapter, so the pager has pages to select.
        mViewPager.setCurrentItem(mIndex);

        return rootView;
    }

    @Override
    public String getTitle() {
        return "订单";
    }

    @Override
    public void onClick(View view) {

    }

    private void bindViews(View v) {
        mViewPager = v.findViewById(R.id.viewpager);


        mSlidingTabLayout = v.findViewById(R.id.sliding_tabs);
        // Fixed mode spreads the four tabs across the full width.
        mSlidingTabLayout.setTabMode(TabLayout.MODE_FIXED);

        setupViews();
    }

    private void setupViews() {

        // The child fragment manager makes the page fragments belong to this fragment.
        mPagerAdapter = new OrderSellerPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        int selectLineColor = Color.parseColor("#E33030");
        int tabColor = Color.parseColor("#AAAAAA");
        mSlidingTabLayout.setSelectedTabIndicatorColor(selectLineColor);
        mSlidingTabLayout.setTabTextColors(tabColor, selectLineColor);
        // Builds the tabs and their titles from the adapter's pages and keeps the tabs and the
        // pager in sync.
        mSlidingTabLayout.setupWithViewPager(mViewPager);
        mSlidingTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Each case moves the pager to the tapped tab's position.
                switch (tab.getPosition()) {
                    case 0:
                        mViewPager.setCurrentItem(tab.getPosition());
                        if (mPayed == null) {
                            return;
                        }
                        break;
                    case 1:
                        mViewPager.setCurrentItem(tab.getPosition());
                        if (mSendEnd == null) {
                            return;
                        }
                    case 2:
                        mViewPager.setCurrentItem(tab.getPosition());
                        if (mSending == null) {
                            return;
                        }
                        break;
                    case 3:
                        mViewPager.setCurrentItem(tab.getPosition());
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

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every page that has been created, passing true to getData.
        if (mSendEnd != null) mSendEnd.getData(true);
        if (mSending != null) mSending.getData(true);
        if (mPayed != null) mPayed.getData(true);
        if (mConfirm != null) mConfirm.getData(true);
    }

    public void refreshSendEndData() {

        // Reloads only the page at position 2, the one with status "30".
        if (mSendEnd != null) mSendEnd.getData(true);

    }

    private void getCountTest() {
        // On success the four titles are replaced and the adapter is notified, so the tabs rebuild
        // their labels; a failure changes nothing.
        AlmezoVolleyClient.with(getContext()).getSysSet(new AlmezoApiHandler<SysSet>() {
            @Override
            public void onSuccess(int i, SysSet sysSet) {
                mTitle0 = "待发货(0)";
                mTitle1 = "待发货(1)";
                mTitle2 = "待发货(2)";
                mTitle3 = "待发货(3)";
                mPagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_order_service, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item starts the "io.almezo.order.help" action before passing the item to the
        // superclass.
        startIntent(new Intent("io.almezo.order.help"));

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean shouldShowTabBar() {
        return false;
    }

    class OrderSellerPagerAdapter extends FragmentPagerAdapter {

        public OrderSellerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Each position creates its fragment once with a status code and reuses it afterwards.
            // Example: position 1 creates mSending with "20".
            switch (position) {
                case 0:
                    if (mPayed == null) {
                        mPayed = OrderSellerListFragment.newInstance("10");
                    }
                    return mPayed;
                case 1:
                    if (mSending == null) {
                        mSending = OrderSellerListFragment.newInstance("20");
                    }
                    return mSending;
                case 2:
                    if (mSendEnd == null) {
                        mSendEnd = OrderSellerListFragment.newInstance("30");
                    }
                    return mSendEnd;

                case 3:
                    if (mConfirm == null) {
                        mConfirm = OrderSellerListFragment.newInstance("40");
                    }
                    return mConfirm;

            }
            // Positions outside 0 to 3 have no page.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Restored pages skip getItem, so the fields are taken from what the manager holds.
            Object item = super.instantiateItem(container, position);
            // Each instantiation overwrites the matching field with the fragment the manager
            // returned.
            if (item instanceof OrderSellerListFragment) {
                OrderSellerListFragment fragment = (OrderSellerListFragment) item;
                if (position == 0) {
                    mPayed = fragment;
                } else if (position == 1) {
                    mSending = fragment;
                } else if (position == 2) {
                    mSendEnd = fragment;
                } else if (position == 3) {
                    mConfirm = fragment;
                }
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles by position; any other position falls back to the superclass.
            if (position == 0) {
                return mTitle0;
            } else if (position == 1) {
                return mTitle1;
            } else if (position == 2) {
                return mTitle2;
            } else if (position == 3) {
                return mTitle3;
            }

            return super.getPageTitle(position);
        }

        @Override
        public int getCount() {
            // Must match the four cases in getItem and getPageTitle.
            return 4;
        }
    }
}
