package io.almezo.common;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

/**
 * Narrows the tabs of a TabLayout, and with them the selection indicator, by giving every tab
 * view left and right margins. Call it after the tabs exist, e.g. posted after
 * setupWithViewPager; tabs added later are not changed.
 */
public class TabWidth {

    /**
     * Sets the indicator mode and the margins of every tab of tabs.
     *
     * @param fullWidth true lets the indicator span the whole (narrowed) tab, false keeps it to
     *                  the width of the tab's text
     * @param leftDip   left margin of each tab in dp
     * @param rightDip  right margin of each tab in dp
     */
    public void setIndicator(TabLayout tabs, boolean fullWidth, int leftDip, int rightDip) {
        if (tabs == null) {
            return;
        }
        tabs.setTabIndicatorFullWidth(fullWidth);

        float density = tabs.getResources().getDisplayMetrics().density;
        int left = (int) (leftDip * density + 0.5f);
        int right = (int) (rightDip * density + 0.5f);

        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (tab == null || tab.view == null) {
                continue;
            }
            View tabView = tab.view;
            ViewGroup.LayoutParams params = tabView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.leftMargin = left;
                margins.rightMargin = right;
                tabView.setLayoutParams(margins);
            }
        }
        tabs.requestLayout();
    }
}
