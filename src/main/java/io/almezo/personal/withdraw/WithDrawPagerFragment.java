/*
 * Hosts the two withdraw screens as tabs: a ViewPager whose adapter creates the account fragment
 * at position 0 and the Alipay fragment at position 1 on demand, with a fixed-mode TabLayout
 * linked to it. The adapter stores both children in accountFg and alipayFg, and onResume uses
 * these fields to make each existing child reload its data. Views are wired in onCreateView
 * through bindViews and then setupViews.
 */
package io.almezo.personal.withdraw;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.almezo.common.BaseFragment;
import io.almezo.common.TabWidth;
import io.almezo.personal.R;

public class WithDrawPagerFragment
    extends BaseFragment
    implements View.OnClickListener {

    public static final String TAG = "MyRedPacketPagerFragment";

    /**
     * Set by the adapter when a page is created or restored; null until the pager first builds
     * that page.
     */
    private WithDrawAccountFragment accountFg;

    private WithDrawAlipayFragment alipayFg;

    private double mRemain;

    public static WithDrawPagerFragment newInstance() {
        WithDrawPagerFragment fg = new WithDrawPagerFragment();
        // An empty Bundle, so getArguments returns a non-null value for this fragment.
        fg.setArguments(new Bundle());
        return fg;
    }

    private ViewPager mViewPager;
    private TabLayout mSlidingTabLayout;
    private WithDrawPagerAdapter mPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_with_draw_pager, container, false);
        setHasOptionsMenu(true);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView) {
        mViewPager = rootView.findViewById(R.id.viewpager);
        mSlidingTabLayout = rootView.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setTabMode(TabLayout.MODE_FIXED);
        setupViews();
    }

    private void setupViews() {
        // getChildFragmentManager ties the page fragments to this fragment's lifecycle rather than
        // to the activity's.
        mPagerAdapter = new WithDrawPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        int selectedColor = Color.parseColor("#E33030");
        int textColor = Color.parseColor("#000000");
        mSlidingTabLayout.setSelectedTabIndicatorColor(selectedColor);
        mSlidingTabLayout.setTabTextColors(textColor, selectedColor);
        mSlidingTabLayout.setupWithViewPager(mViewPager);
        // Deferred with post so that TabWidth adjusts the indicator after the tabs have been
        // attached and laid out.
        mSlidingTabLayout.post(new Runnable() {
            @Override
            public void run() {
                TabWidth util = new TabWidth();
                util.setIndicator(mSlidingTabLayout,false, 50, 50);
            }
        });
        // Each handled case moves the pager to the tapped tab's position.
        mSlidingTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final int tabPosition = tab.getPosition();
                switch (tabPosition) {
                    case 0:
                    {
                        mViewPager.setCurrentItem(tab.getPosition());
                        if (accountFg == null) {

                        }

                        break;
                    }
                    case 1:
                    {
                        mViewPager.setCurrentItem(tab.getPosition());
                        if (alipayFg == null) {

                        }
                        break;
                    }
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
        // Each child is reloaded only if the adapter has already created or restored it. getData
        // reloads the balance, and for the Alipay page the profile as well.
        if(accountFg!=null){
            accountFg.getData();
        }
        if(alipayFg!=null){
            alipayFg.getData();
        }
    }

    @Override
    public String getTitle() {
        return "提现";
    }

    @Override
    public boolean shouldShowTabBar() {
        return false;
    }

    /**
     * An inner class, so it can write the outer accountFg and alipayFg fields.
     */
    class WithDrawPagerAdapter extends FragmentPagerAdapter {

        public WithDrawPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            // Returns null for any position other than 0 and 1; getCount keeps the pager within
            // that range.
            Fragment nextFragment = null;
            switch (position) {
                case 0:
                    if (accountFg == null) {
                        accountFg = WithDrawAccountFragment.newInstance();
                    }
                    nextFragment = accountFg;
                    break;
                case 1:
                    if (alipayFg == null) {
                        alipayFg = WithDrawAlipayFragment.newInstance();
                    }
                    nextFragment = alipayFg;
                    break;
                default:
                    break;
            }
            return nextFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore, the FragmentManager returns its existing fragment from
            // super.instantiateItem without calling getItem. The fields are reassigned here so
            // they point at the fragments actually shown.
            Object item = super.instantiateItem(container, position);
            if (position == 0 && item instanceof WithDrawAccountFragment) {
                accountFg = (WithDrawAccountFragment) item;
            } else if (position == 1 && item instanceof WithDrawAlipayFragment) {
                alipayFg = (WithDrawAlipayFragment) item;
            }
            return item;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the getItem positions; any other position falls back to the default
            // title.
            switch (position) {
                case 0:
                    return "提现至账户";
                case 1:
                    return "提现至支付宝";
            }
            return super.getPageTitle(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    @Override
    public void onClick(View v) {

    }
}
