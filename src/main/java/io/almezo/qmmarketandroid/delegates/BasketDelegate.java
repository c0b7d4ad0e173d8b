/*
 * Turns fragment intents into navigation on MainActivity. onFragmentIntent reads the action and
 * the shop and product ids, then acts on the action. It can switch to the first tab, or push a
 * shop detail, product detail or pre-pay fragment into R.id.container through TransitionHelper. It
 * can also refresh the tab bar's basket badge or add a login dialog. It reaches the tab bar and
 * the toolbar through fields of the activity passed to the constructor.
 */
package io.almezo.qmmarketandroid.delegates;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.order.basket.PrePayFragment;
import io.almezo.qmmarketandroid.MainActivity;
import io.almezo.qmmarketandroid.R;
import io.almezo.qmmarketandroid.login.LoginDialogFragment;
import io.almezo.search.market.MarketProductDetailFragment;
import io.almezo.shop.market.NewMarketShopDetailFragment;

/**
 * Reacts only to intents whose action starts with "io.almezo.takeout". All other FragmentListener
 * callbacks do nothing.
 */
public class BasketDelegate implements FragmentListener {
    /**
     * Taken from the activity in the constructor; here it is only used to add the login dialog.
     */
    private FragmentManager mManager;
    private MainActivity mActivity;

    public BasketDelegate(MainActivity activity){
        mActivity = activity;
        mManager = mActivity.getSupportFragmentManager();
    }

    @Override
    public void onFragmentAttached(String name) {
    }

    @Override
    public void onFragmentResumed(BaseFragment fragment, Bundle data) {
    }

    @Override
    public void onFragmentResumed(String cls, Bundle data) {
    }

    @Override
    public void onFragmentInteraction(String tag, Fragment receive, Intent intent) {
    }

    @Override
    public void onFragmentInteraction(String tag, Intent intent) {
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode) {
        return false;
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent) {
        String action = intent.getAction();
        if(!action.startsWith("io.almezo.takeout")){
            return false;
        }
        // Both ids are read for every action, but each is checked only by the case that needs it.
        // A missing extra comes back null, and that case returns false without pushing anything.
        String shopID = intent.getStringExtra("ShopID");
        String productID = intent.getStringExtra("ProductID");
        intent.getStringExtra("OrderID");

        switch (action){
            case "io.almezo.takeout.order.goMain":
                mActivity.mTabDelegate.selectTab(0);
                break;
            case "io.almezo.takeout.shop.detail": {
                if(shopID == null)
                    return false;
                // The toolbar's height is read at the moment of the call and passed into the new
                // fragment.
                BaseFragment frag = NewMarketShopDetailFragment.newInstance(shopID, mActivity.mToolbar.getHeight());
                TransitionHelper.with(mActivity).push(frag).into(R.id.container);
            }
                break;
            case "io.almezo.takeout.product.detail":
                if(productID == null)
                    return false;
                BaseFragment frag = MarketProductDetailFragment.newInstance(productID,false, mActivity.mToolbar.getHeight());
                TransitionHelper.with(mActivity).push(frag).into(R.id.container);
                break;
            case "io.almezo.takeout.order.jiesuan":
                // Defaults to true, so the pre-pay fragment gets true unless the sender set
                // IsBasket to false.
                boolean fromBasket = intent.getBooleanExtra("IsBasket", true);
                BaseFragment prePayFragment = PrePayFragment.newInstance(fromBasket);
                TransitionHelper.with(mActivity).push(prePayFragment).into(R.id.container);
                break;
            case "io.almezo.takeout.update":
                // Re-reads the basket total and shows, hides or rewrites the badge as
                // TabBarDelegate.updateBasketCount decides.
                mActivity.mTabDelegate.updateBasketCount();
                return true;
            case "io.almezo.takeout.messages":
                // When the user is already logged in, this action still returns true but does
                // nothing else.
                if(!AppState.IsLoggedIn) {
                    LoginDialogFragment dialog = LoginDialogFragment.newInstance();
                    // The dialog fragment is added with an empty tag and no container view id.
                    mManager.beginTransaction().add(dialog, "").commit();
                }
                return true;
        }
        return false;
    }
}
