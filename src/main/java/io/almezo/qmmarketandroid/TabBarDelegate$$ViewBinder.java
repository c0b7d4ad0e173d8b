/*
 * Connects the tab bar's views to a TabBarDelegate and later releases them. bind looks up nine
 * required views by id and casts each into the matching field. It also gives the three tab
 * containers a click listener that forwards to onTabClicked. unbind nulls the same nine fields, so
 * the target stops holding the views. bind must run before anything reads those fields.
 */
package io.almezo.qmmarketandroid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class TabBarDelegate$$ViewBinder<T extends io.almezo.qmmarketandroid.TabBarDelegate> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description naming the field and method, so a missing id fails with a
   * message that says which binding needed it. The one local view is reused for the cast and, on
   * tabs, for the listener.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab_main, "field 'mTabDiscovery' and method 'onTabClicked'");
    target.mTabDiscovery = finder.castView(view, R.id.tab_main, "field 'mTabDiscovery'");
    // The clicked view is passed through unchanged, so onTabClicked can tell the three tabs apart
    // by getId().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tab_basket, "field 'mTabBasket' and method 'onTabClicked'");
    target.mTabBasket = finder.castView(view, R.id.tab_basket, "field 'mTabBasket'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tab_personal, "field 'mTabPersonal' and method 'onTabClicked'");
    target.mTabPersonal = finder.castView(view, R.id.tab_personal, "field 'mTabPersonal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabClicked(p0);
      }
    });
    // The selection indicators and the basket badge views get no listener. They are only assigned,
    // and TabBarDelegate toggles them.
    view = finder.findRequiredView(source, R.id.select_main, "field 'mMainSelect'");
    target.mMainSelect = finder.castView(view, R.id.select_main, "field 'mMainSelect'");
    view = finder.findRequiredView(source, R.id.select_basket, "field 'mMainBasket'");
    target.mMainBasket = finder.castView(view, R.id.select_basket, "field 'mMainBasket'");
    view = finder.findRequiredView(source, R.id.select_personal, "field 'mMainPersonal'");
    target.mMainPersonal = finder.castView(view, R.id.select_personal, "field 'mMainPersonal'");
    view = finder.findRequiredView(source, R.id.basket_count_layout, "field 'mBasketCountLayout'");
    target.mBasketCountLayout = finder.castView(view, R.id.basket_count_layout, "field 'mBasketCountLayout'");
    view = finder.findRequiredView(source, R.id.basket_count, "field 'mBasketCountTv'");
    target.mBasketCountTv = finder.castView(view, R.id.basket_count, "field 'mBasketCountTv'");
    view = finder.findRequiredView(source, R.id.basket_content, "field 'mBasketLayout'");
    target.mBasketLayout = finder.castView(view, R.id.basket_content, "field 'mBasketLayout'");
  }

  @Override public void unbind(T target) {
    // Clears exactly the set of fields that bind filled. After this, calls such as
    // updateBasketCount or selectTab on the target would reach null views.
    target.mTabDiscovery = null;
    target.mTabBasket = null;
    target.mTabPersonal = null;
    target.mMainSelect = null;
    target.mMainBasket = null;
    target.mMainPersonal = null;
    target.mBasketCountLayout = null;
    target.mBasketCountTv = null;
    target.mBasketLayout = null;
  }
}
