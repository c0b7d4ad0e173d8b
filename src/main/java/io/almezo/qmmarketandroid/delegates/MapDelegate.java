/*
 * Routes navigation requests from map-module fragments for MainActivity. onFragmentIntent switches
 * on the Intent action and pushes or presents a fragment into R.id.container, or starts login or
 * the phone dialer. Other actions set the toolbar title or ask the tab delegate to refresh the
 * basket count. Shared data from AppState, namely the service phone number and the user's jf
 * value, is read at request time. Only the search, shop, product and login cases return true;
 * every other matched action ends in break, so the method returns false after acting. The other
 * callbacks do nothing.
 */
package io.almezo.qmmarketandroid.delegates;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.map.WebShareFragment;
import io.almezo.personal.coupons.ECouponsFragment;
import io.almezo.personal.settings.PersonalFeedbackFragment;
import io.almezo.qmmarketandroid.MainActivity;
import io.almezo.qmmarketandroid.R;
import io.almezo.qmmarketandroid.login.LoginActivity;
import io.almezo.search.SearchFragment;
import io.almezo.search.market.MarketProductDetailFragment;
import io.almezo.shop.market.NewMarketShopDetailFragment;
import io.almezo.takeout.basket.BasketFragment;

/**
 * 地图Delegate
 */

public class MapDelegate implements FragmentListener {
    /**
     * Host activity, used for the toolbar, the tab delegate and starting activities.
     */
    private MainActivity mActivity;
    /**
     * Fetched once in the constructor and used for the shop and product pushes. The other pushes
     * go through the activity.
     */
    private FragmentManager mManager;

    public MapDelegate(MainActivity mActivity) {
        this.mActivity = mActivity;
        this.mManager = mActivity.getSupportFragmentManager();
    }

    @Override
    public void onFragmentInteraction(String tag, Intent data) {

    }

    @Override
    public void onFragmentInteraction(String tag, Fragment fragment, Intent data) {

    }

    /**
     * Claims no request that carries a request code.
     */
    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode) {
        return false;
    }

    /**
     * Opens map-module screens for actions starting with "io.almezo.map". Other actions return
     * false before the switch.
     */
    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent) {
        String action = intent.getAction();
        if (!action.startsWith("io.almezo.map"))
            return false;

        switch (action) {
            /**
             * 跳转至搜索
             */
            case "io.almezo.map.search" : {
                SearchFragment mFragment = SearchFragment.newInstance();
                TransitionHelper.with(mActivity).present(mFragment).into(R.id.container);
                return true;
            }
            /**
             * 前往店铺
             */
            case "io.almezo.map.shop" : {
                // ShopID is passed as-is, which is null when the extra is missing, along with the
                // toolbar's current height.
                NewMarketShopDetailFragment frag = NewMarketShopDetailFragment.newInstance(intent.getStringExtra("ShopID"), mActivity.mToolbar.getHeight());
                TransitionHelper.with(mManager)
                        .push(frag).into(R.id.container);

                return true;
            }
            /**
             * 前往产品详情
             */
            case "io.almezo.map.product" : {
                // Uses the two-argument factory with false and no toolbar height. The discovery
                // product route passes the height instead.
                MarketProductDetailFragment mFragment =
                        MarketProductDetailFragment.newInstance(intent.getStringExtra("ProductID"), false);
                TransitionHelper.with(mManager)
                        .push(mFragment).into(R.id.container);
                return true;
            }
            /**
             * 前往登录界面
             */
            case "io.almezo.map.login" : {
                Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                mActivity.startActivityForResult(loginIntent, LoginActivity.REQUEST_CODE_LOGIN);
                mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
                return true;
            }
            /**
             * 前往购物车
             */
            case "io.almezo.map.basket" : {
                BasketFragment frag = BasketFragment.newInstance();
                TransitionHelper.with(mActivity)
                        .push(frag).into(R.id.container);
                break;
            }
            /**
             * 客户服务
             */
            case "io.almezo.map.selfService.": {
                PersonalFeedbackFragment frag = PersonalFeedbackFragment.newInstance();
                TransitionHelper.with(mActivity)
                        .push(frag).into(R.id.container);
                break;
            }
            /**
             * 电话客服
             */
            case "io.almezo.map.phone": {
                // ACTION_DIAL opens the dialer with AppState.ServicePhone filled in, and the user
                // still has to place the call. Like the cases after it, this ends in break and
                // returns false.
                Intent intent1 = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + AppState.ServicePhone));
                mActivity.startActivity(intent1);
                break;
            }
            /**
             * 充值
             */
            case "io.almezo.map.recharge": {
                // The user's jf value is read from AppState at this moment, so AppState.User must
                // already be set when this action is sent.
                ECouponsFragment eCouponsFragment =
                        ECouponsFragment.newInstance(AppState.User.jf);
                TransitionHelper.with(mActivity)
                        .push(eCouponsFragment).into(R.id.container);
                break;
            }
            /**
             * 分享网页
             */
            case "io.almezo.map.shareWeb": {
                WebShareFragment webShareFragment = WebShareFragment.newInstance();
                TransitionHelper.with(mActivity)
                        .push(webShareFragment).into(R.id.container);
                break;
            }
            /**
             * 设置Toolbar标题
             */
            case "io.almezo.map.setTitle": {
                // The Title extra goes straight onto the toolbar, and no screen is pushed.
                String title = intent.getStringExtra("Title");
                mActivity.mToolbar.setTitle(title);
                break;
            }
            /**
             * 更新购物车数量
             */
            case "io.almezo.map.update": {
                mActivity.mTabDelegate.updateBasketCount();
                break;
            }
        }
        // Reached by actions outside the switch and by every case ending in break, even after that
        // case has navigated or updated the UI.
        return false;
    }

    @Override
    public void onFragmentAttached(String tag) {

    }

    @Override
    public void onFragmentResumed(BaseFragment currentFragment, Bundle savedInstanceState) {

    }

    @Override
    public void onFragmentResumed(String tag, Bundle savedInstanceState) {

    }
}
