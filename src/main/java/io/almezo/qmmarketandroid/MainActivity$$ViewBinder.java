/*
 * Butter Knife binder for MainActivity. bind finds the toolbar and tab bar in the source and casts
 * them into the activity's fields, and unbind sets both fields back to null.
 */
package io.almezo.qmmarketandroid;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class MainActivity$$ViewBinder<T extends io.almezo.qmmarketandroid.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when the id is absent, so the layout must
    // contain both views.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.tab_bar, "field 'mTabBar'");
    target.mTabBar = (ViewGroup) finder.castView(view, R.id.tab_bar, "field 'mTabBar'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mTabBar = null;
  }
}
