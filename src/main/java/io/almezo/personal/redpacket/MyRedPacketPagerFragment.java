/*
 * Hosts three MyRedPacketListFragment pages in a ViewPager with fixed tabs, creating each page
 * with its own state code. getItem and instantiateItem both fill the page fields, so the fields
 * point at whichever fragment instance the child FragmentManager actually shows. On each resume it
 * asks for per-state counts, writes them into the tab titles, and forces a refresh on every page
 * already created. Any options menu item opens a rule page through an intent.
 */
package io.almezo.personal.redpacket;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.models.RedPacketCount;
import io.almezo.personal.R;

public class MyRedPacketPagerFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = MyRedPacketPagerFragment.class.getSimpleName();

    private ViewPager mViewPager;
    private TabLayout mSlidingTabLayout;
    /**
     * These are filled in by instantiateItem and stay null until the pager has asked for that page.
     */
    private MyRedPacketListFragment mUnused;
    private MyRedPacketListFragment mUsed;
    private MyRedPacketListFragment mLose;

    private OrderSellerPagerAdapter mPagerAdapter;

    /**
     * Plain titles are shown until loadTabCounts succeeds and overwrites them with counts.
     */
    private String mTitle0 = "未使用";
    private String mTitle1 = "已使用";
    private String mTitle2 = "已过期";

    public static MyRedPacketPagerFragment newInstance() {
        MyRedPacketPagerFragment fragment = new MyRedPacketPagerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_red_packet_pager,
                container, false);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        mViewPager = view.findViewById(R.id.viewpager);
        mSlidingTabLayout = view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setTabMode(TabLayout.MODE_FIXED);

        setupViews();
    }

    private void setupViews() {
        // Uses the child fragment manager, so the pages belong to this fragment and not to the
        // activity.
        mPagerAdapter = new OrderSellerPagerAdapter(getChildFragmentManager());

        mViewPager.setAdapter(mPagerAdapter);

        int primaryColor = Color.parseColor("#ff5252");
        int passiveColor = Color.parseColor("#AAAAAA");

        mSlidingTabLayout.setSelectedTabIndicatorColor(primaryColor);
        mSlidingTabLayout.setTabTextColors(passiveColor, primaryColor);

        // setupWithViewPager builds the tabs from getPageTitle and reads the titles again when the
        // adapter's data changes.
        mSlidingTabLayout.setupWithViewPager(mViewPager);

        mSlidingTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each branch moves the pager to the page at the tab's index, and the adapter only
                // has positions 0 to 2.
                switch (tab.getPosition()) {
                    case 0:
                        mViewPager.setCurrentItem(tab.getPosition());
                        break;
                    case 1:
                        mViewPager.setCurrentItem(tab.getPosition());
                        if (mLose != null) {
                            mViewPager.setCurrentItem(tab.getPosition());
                        }
                        break;
                    case 2:
                        mViewPager.setCurrentItem(tab.getPosition());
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
        // Counts are reloaded on every resume, so the titles follow changes made while this screen
        // was away.
        loadTabCounts();
        // The null checks matter because pages the pager has not built yet have no fragment to
        // refresh. With the default offscreen limit of one page, the third page may not exist
        // until the user moves near it.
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
        AlmezoVolleyClient.with(getContext())
                .getRedPacketCount(new AlmezoApiHandler<RedPacketCount>() {
                    @Override
                    public void onSuccess(int statusCode, RedPacketCount response) {
                        // Example: a noUse of 3 gives the first plain label followed by "(3)".
                        mTitle0 = "未使用(" + response.noUse + ")";
                        mTitle1 = "已使用(" + response.hasUse + ")";
                        mTitle2 = "已过期(" + response.expired + ")";
                        // Makes the tabs read getPageTitle again. The page fragments are kept,
                        // because the default getItemPosition reports them as unchanged.
                        mPagerAdapter.notifyDataSetChanged();
                    }

                    // On failure the previous titles stay in place.
                    @Override
                    public void onFailure(int statusCode, String errorString) {
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_red_packet_rule, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is not checked, so every menu item starts this intent.
        Intent intent = new Intent("io.almezo.personal.rule");
        intent.putExtra("url", "https://www.redpacket-rules.example/html/redbag.html");
        intent.putExtra("title", "使用说明");
        startIntent(intent);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle() {
        return "我的红包";
    }

    @Override
    public void onClick(View v) {

    }

    class OrderSellerPagerAdapter extends FragmentPagerAdapter {

        public OrderSellerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the child FragmentManager holds no fragment for that position; the
            // null checks keep one instance per field.
            switch (position) {
                case 0:
                    if (mUnused == null) {
                        mUnused = MyRedPacketListFragment.newInstance("10");
                    }
                    return mUnused;
                case 1:
                    if (mUsed == null) {
                        mUsed = MyRedPacketListFragment.newInstance("20");
                    }
                    return mUsed;
                case 2:
                    if (mLose == null) {
                        mLose = MyRedPacketListFragment.newInstance("30");
                    }
                    return mLose;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a configuration change the FragmentManager restores the pages itself and skips
            // getItem, so the fields are set here from whichever instance it returns.
            Object item = super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    mUnused = (MyRedPacketListFragment) item;
                    break;
                case 1:
                    mUsed = (MyRedPacketListFragment) item;
                    break;
                case 2:
                    mLose = (MyRedPacketListFragment) item;
                    break;
            }
            return item;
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
            // Positions past 2 fall back to the base title, which is null.
            return super.getPageTitle(position);
        }

        @Override
        public int getCount() {
            // Fixed at three, matching the positions 0 to 2 that getItem, instantiateItem and
            // getPageTitle handle.
            return 3;
        }
    }

    @Override
    public boolean shouldShowTabBar() {
        return false;
    }
}
