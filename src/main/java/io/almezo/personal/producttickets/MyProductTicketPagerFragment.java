/*
 * Hosts three ticket lists in a ViewPager with matching tabs, one per state code "10", "20" and
 * "30" in page order. The inner adapter creates each list fragment on demand and records the live
 * instance in a field. That lets onResume refresh whichever lists exist and reload the per-state
 * counts. When the counts arrive they are written into the tab titles, and the pager adapter is
 * notified so the tabs show them. Selecting an options-menu item opens a rule page.
 */
package io.almezo.personal.producttickets;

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
import io.almezo.models.ProductTicketCount;
import io.almezo.personal.R;

public class MyProductTicketPagerFragment extends BaseFragment implements
        View.OnClickListener {
    public static final String TAG = "MyProductTicketPagerFragment";

    private OrderSellerPagerAdapter mPagerAdapter;

    private ViewPager mViewPager;

    /**
     * Plain titles until loadTabCounts succeeds. After that each title includes its count.
     */
    private String mTitle0 = "未使用";
    private String mTitle1 = "已使用";
    private String mTitle2 = "已过期";

    private TabLayout mSlidingTabLayout;

    /**
     * Set by instantiateItem, so each stays null until the pager first asks for that page.
     */
    private MyProductTicketListFragment mUnused;
    private MyProductTicketListFragment mUsed;
    private MyProductTicketListFragment mLose;

    @Override
    public boolean shouldShowTabBar() {
        return false;
    }

    public static MyProductTicketPagerFragment newInstance() {
        MyProductTicketPagerFragment fragment = new MyProductTicketPagerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_product_ticket_pager, container, false);

        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);

        bindViews(v);

        return v;
    }

    private void bindViews(View view) {
        mViewPager = view.findViewById(R.id.viewpager);
        mSlidingTabLayout = view.findViewById(R.id.sliding_tabs);
        // Fixed mode splits the bar width evenly among the three tabs instead of letting them
        // scroll.
        mSlidingTabLayout.setTabMode(TabLayout.MODE_FIXED);

        setupViews();
    }

    private void setupViews() {
        // The child fragment manager ties the page fragments to this fragment's lifecycle, not the
        // activity's.
        mPagerAdapter = new OrderSellerPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        // Unselected tabs use the grey; the selected tab's text and the indicator share the red.
        int titleColor = Color.parseColor("#AAAAAA");
        int tintColor = Color.parseColor("#ff5252");
        mSlidingTabLayout.setSelectedTabIndicatorColor(tintColor);
        mSlidingTabLayout.setTabTextColors(titleColor, tintColor);

        // setupWithViewPager builds one tab per page from getPageTitle and keeps tab selection and
        // swipes in step.
        mSlidingTabLayout.setupWithViewPager(mViewPager);
        // Each branch moves the pager to the tapped tab's page.
        mSlidingTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        // 未使用
                        mViewPager.setCurrentItem(tab.getPosition());
                        if (mUnused == null) {
                        }
                        break;
                    case 1:
                        // 已使用
                        mViewPager.setCurrentItem(tab.getPosition());

                        if (mUsed == null) {
                        }
                        break;

                    case 2:
                        // 已过期
                        mViewPager.setCurrentItem(tab.getPosition());

                        if (mLose == null) {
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
        // On every resume the counts reload, and each list the pager has already built refreshes
        // from offset zero. Lists not built yet load themselves when they are created.
        loadTabCounts();
        if (mLose != null) {
            mLose.getData(true);
        }
        if (mUsed != null) {
            mUsed.getData(true);
        }
        if (mUnused != null) {
            mUnused.getData(true);
        }
    }

    private void loadTabCounts() {
        AlmezoVolleyClient.with(getContext()).getProductTicketCount(new AlmezoApiHandler<ProductTicketCount>() {
            @Override
            public void onSuccess(int statusCode, ProductTicketCount t) {
                // Each title becomes its plain label followed by its count in parentheses; a noUse
                // of 3 gives "未使用(3)".
                mTitle0 = "未使用(" + t.noUse + ")";
                mTitle1 = "已使用(" + t.hasUse + ")";
                mTitle2 = "已过期(" + t.expired + ")";
                // setupWithViewPager registers the TabLayout for adapter changes. This notify
                // therefore makes it rebuild the tabs with the new titles from getPageTitle.
                mPagerAdapter.notifyDataSetChanged();
            }

            // On failure the previous titles stay, whether plain or already counted.
            @Override
            public void onFailure(int statusCode, String responseString) {

            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * FragmentPagerAdapter keeps page fragments in the child fragment manager and only calls
     * getItem for a position that has no fragment there yet.
     */
    class OrderSellerPagerAdapter extends FragmentPagerAdapter {

        public OrderSellerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (mUnused == null) {
                        mUnused = MyProductTicketListFragment.newInstance("10");
                    }
                    return mUnused;

                case 1:
                    if (mUsed == null) {
                        mUsed = MyProductTicketListFragment.newInstance("20");
                    }
                    return mUsed;

                case 2:
                    if (mLose == null) {
                        mLose = MyProductTicketListFragment.newInstance("30");
                    }
                    return mLose;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    mUnused = (MyProductTicketListFragment) item;
                    break;
                case 1:
                    mUsed = (MyProductTicketListFragment) item;
                    break;
                case 2:
                    mLose = (MyProductTicketListFragment) item;
                    break;
            }
            return item;
        }

        @Override
        public int getCount() {
            // Fixed at three pages, matching the positions 0 to 2 that getItem and getPageTitle
            // handle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return mTitle0;
            } else if (position == 1) {
                return mTitle1;
            } else if (position == 2) {
                return mTitle2;
            }

            return super.getPageTitle(position);
        }
    }

    @Override
    public String getTitle() {
        return "商品券";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_product_ticket_rule, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent("io.almezo.personal.rule");
        intent.putExtra("url", "https://www.coupons.example/html/couponrule.html");
        intent.putExtra("title", "使用说明");
        startIntent(intent);
        return super.onOptionsItemSelected(item);
    }
}
