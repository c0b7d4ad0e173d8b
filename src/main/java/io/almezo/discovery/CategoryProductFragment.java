/*
 * CategoryProductFragment shows one category's products split across two tabs, with a TabLayout
 * bound to a ViewPager. newInstance stores the category name and ID as arguments, and onCreate
 * reads them back and builds the pager adapter once per fragment instance. onCreateView inflates
 * the layout, attaches that adapter and links the tabs to the pager. The adapter gives each page a
 * CategoryProductListFragment for the same category ID, with type "1" at position 0 and "2" at
 * position 1.
 */
package io.almezo.discovery;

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

import io.almezo.common.BaseFragment;

public class CategoryProductFragment extends BaseFragment {
    public static final String TAG = "CategoryListFragment";
    private String mCategoryName;
    private String mCategoryID;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private CategoryPagerAdapter mPagerAdapter;
    private CategoryProductListFragment mDomesticF;
    private CategoryProductListFragment mImportF;

    public static CategoryProductFragment newInstance(String title, String categoryID) {
        CategoryProductFragment fragment = new CategoryProductFragment();
        Bundle args = new Bundle();
        args.putString("CategoryID", categoryID);
        args.putString("CategoryName", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        // When no name was passed in the arguments, a fixed label is used as the title.
        return mCategoryName != null ? mCategoryName : "类别";
    }

    @Override
    public boolean shouldShowTabBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategoryName = getArguments().getString("CategoryName");
        mCategoryID = getArguments().getString("CategoryID");
        // The adapter uses the child fragment manager, so page fragments are nested in this
        // fragment. Because it is built in onCreate, the same adapter is reattached whenever the
        // view is recreated.
        mPagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_category_pager, container, false);
        mTabLayout = rootView.findViewById(R.id.sliding_tabs);
        mViewPager = rootView.findViewById(R.id.viewpager);
        mViewPager.setAdapter(mPagerAdapter);
        // Adjacent pages are separated by a 40-pixel gap while swiping.
        mViewPager.setPageMargin(40);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        int activeColor = Color.parseColor("#21AA8E");
        int normalColor = Color.parseColor("#999999");
        // The first argument colours unselected tabs grey, and the second colours the selected tab
        // green.
        mTabLayout.setTabTextColors(normalColor, activeColor);

        // The tabs are built from the adapter's count and page titles, so this call has to come
        // after setAdapter.
        mTabLayout.setupWithViewPager(mViewPager);
        return rootView;
    }

    class CategoryPagerAdapter extends FragmentPagerAdapter {
        private String TAG = "CategoryPagerAdapter";
        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f;
            // Position 0 reuses the cached mDomesticF once it exists. Position 1 creates a new
            // list fragment on each call and stores it in mImportF.
            if (position == 0) {
                if (mDomesticF == null) {
                    mDomesticF = CategoryProductListFragment.newInstance(mCategoryID, "1");
                }
                f = mDomesticF;
            } else {
                if (position == 1) {
                    mImportF = CategoryProductListFragment.newInstance(mCategoryID, "2");
                }
                f = mImportF;
            }

            return f;
        }

        @Override
        public int getCount() {
            // The count is fixed at two, matching the two titles below; any other position would
            // get a null title.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String t = null;
            if (position == 0) {
                t = "国产";
            } else if (position == 1){
                t = "进口";
            }
            return t;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    };
}
