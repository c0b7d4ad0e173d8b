/*
 * Passes each FragmentListener callback from MainActivity's fragments on to a fixed list of area
 * delegates built in the constructor. Attach, resume and interaction callbacks reach every
 * delegate. The two onFragmentIntent calls stop at the first delegate that returns true, and
 * report whether any did. A few interactions that belong to no single area are handled here first,
 * by pushing a fragment into MainActivity's R.id.container. They are still forwarded to the
 * delegates afterwards.
 */
package io.almezo.qmmarketandroid;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.personal.PersonalAddressEditFragment;
import io.almezo.qmmarketandroid.delegates.BasketDelegate;
import io.almezo.qmmarketandroid.delegates.CaptureDelegate;
import io.almezo.qmmarketandroid.delegates.ChatDelegate;
import io.almezo.qmmarketandroid.delegates.ConversationDelegate;
import io.almezo.qmmarketandroid.delegates.DiscoverDelegate;
import io.almezo.qmmarketandroid.delegates.DiscoveryDelegate;
import io.almezo.qmmarketandroid.delegates.ManageDelegate;
import io.almezo.qmmarketandroid.delegates.MapDelegate;
import io.almezo.qmmarketandroid.delegates.MultiCaptureDelegate;
import io.almezo.qmmarketandroid.delegates.OrderDelegate;
import io.almezo.qmmarketandroid.delegates.PersonalDelegate;
import io.almezo.qmmarketandroid.delegates.PostDelegate;
import io.almezo.qmmarketandroid.delegates.SearchDelegate;
import io.almezo.qmmarketandroid.delegates.ShelfDelegate;
import io.almezo.qmmarketandroid.delegates.ShopDelegate;
import io.almezo.shop.market.NewMarketShopDetailFragment;

/**
 * Passes every fragment callback of MainActivity on to the delegate of each area. An intent goes
 * to each delegate in turn until one handles it.
 */
public class MainDelegate implements FragmentListener {

    /**
     * Order matters: onFragmentIntent asks the delegates in this order, so an earlier delegate
     * that accepts an intent hides it from the later ones.
     */
    private final List<FragmentListener> mDelegates = new ArrayList<>();
    /**
     * Used for the transitions handled here, and for the toolbar height passed to the shop page.
     */
    private final MainActivity mActivity;

    public MainDelegate(MainActivity activity) {
        mActivity = activity;
        mDelegates.add(new DiscoveryDelegate(activity));
        mDelegates.add(new SearchDelegate(activity));
        mDelegates.add(new MapDelegate(activity));
        mDelegates.add(new ShopDelegate(activity));
        mDelegates.add(new BasketDelegate(activity));
        mDelegates.add(new OrderDelegate(activity));
        mDelegates.add(new PersonalDelegate(activity));
        mDelegates.add(new DiscoverDelegate(activity));
        mDelegates.add(new PostDelegate(activity));
        mDelegates.add(new ShelfDelegate(activity));
        mDelegates.add(new ManageDelegate(activity));
        mDelegates.add(new CaptureDelegate(activity));
        mDelegates.add(new MultiCaptureDelegate(activity));
        mDelegates.add(new ChatDelegate(activity));
        mDelegates.add(new ConversationDelegate(activity));
    }

    @Override
    public void onFragmentAttached(String name) {
        // Every delegate hears of every attach; nothing here filters by name.
        for (FragmentListener delegate : mDelegates) {
            delegate.onFragmentAttached(name);
        }
    }

    /**
     * The interactions no area delegate handles: the address list's add and edit
     * (PersonalAddressFragment) open the address form; a favourite shop's row
     * (ShopFavoritesFragment) opens the shop page.
     */
    @Override
    public void onFragmentInteraction(String name, Intent data) {
        if ("PersonalAddAddress".equals(name)) {
            TransitionHelper.with(mActivity).push(PersonalAddressEditFragment.newInstance()).into(R.id.container);
        } else if ("PersonalEditAddress".equals(name)) {
            // data must carry "AddressID" for this name, and "ShopID" for ShopDetail. A null data
            // would throw on getStringExtra.
            TransitionHelper.with(mActivity).push(PersonalAddressEditFragment.newInstance(data.getStringExtra("AddressID")))
                    .into(R.id.container);
        } else if ("ShopDetail".equals(name)) {
            // The toolbar's height is read when the interaction arrives and handed to the shop
            // page.
            TransitionHelper.with(mActivity).push(NewMarketShopDetailFragment.newInstance(data.getStringExtra("ShopID"),
                    mActivity.mToolbar.getHeight())).into(R.id.container);
        }
        // Names handled above are forwarded as well, so the delegates see every interaction,
        // including those three.
        for (FragmentListener delegate : mDelegates) {
            delegate.onFragmentInteraction(name, data);
        }
    }

    @Override
    public void onFragmentInteraction(String name, Fragment fragment, Intent intent) {
        for (FragmentListener delegate : mDelegates) {
            delegate.onFragmentInteraction(name, fragment, intent);
        }
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent) {
        for (FragmentListener delegate : mDelegates) {
            // Returns true as soon as one delegate claims the intent, and later delegates are not
            // asked. For example, if both ShopDelegate and OrderDelegate accepted the same intent,
            // ShopDelegate would win because it was added first.
            if (delegate.onFragmentIntent(fragment, intent)) {
                return true;
            }
        }
        // False means no delegate took the intent.
        return false;
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode) {
        for (FragmentListener delegate : mDelegates) {
            // Same first-claim rule as the overload above, with requestCode passed to each
            // delegate.
            if (delegate.onFragmentIntent(fragment, intent, requestCode)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFragmentResumed(String name, Bundle bundle) {
        // Every resume reaches all delegates, by name here and by fragment instance in the
        // overload below.
        for (FragmentListener delegate : mDelegates) {
            delegate.onFragmentResumed(name, bundle);
        }
    }

    @Override
    public void onFragmentResumed(BaseFragment fragment, Bundle bundle) {
        for (FragmentListener delegate : mDelegates) {
            delegate.onFragmentResumed(fragment, bundle);
        }
    }
}
