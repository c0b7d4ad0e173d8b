/*
 * Routes navigation requests for the discovery area of MainActivity. A fragment sends an Intent
 * whose action names a destination, and onFragmentIntent matches that action and reads the extras
 * it needs. It then pushes or presents a fragment into R.id.container, starts the login activity,
 * or asks MainActivity's tab delegate to switch tabs or refresh the basket badge. MainActivity
 * supplies the fragment manager when the delegate is built, and its toolbar and tab delegate are
 * read at the time of each request. The other FragmentListener callbacks do nothing.
 */
package io.almezo.qmmarketandroid.delegates;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.discovery.location.SelectProvinceFragment;
import io.almezo.map.ActivityProductWebFragment;
import io.almezo.map.WebAfterSaleFragment;
import io.almezo.map.WebFragment;
import io.almezo.order.basket.PrePayFragment;
import io.almezo.personal.producttickets.MyProductTicketPagerFragment;
import io.almezo.personal.redpacket.MyRedPacketPagerFragment;
import io.almezo.qmmarketandroid.MainActivity;
import io.almezo.qmmarketandroid.R;
import io.almezo.qmmarketandroid.login.LoginActivity;
import io.almezo.search.SearchFragment;
import io.almezo.search.market.MarketProductDetailFragment;
import io.almezo.shop.market.NewMarketShopDetailFragment;

/**
 * 发现Delegate
 */

public class DiscoveryDelegate implements FragmentListener {
    /**
     * Host activity. It supplies the toolbar height, the tab delegate and the context for the
     * login Intent.
     */
    private MainActivity mActivity;
    /**
     * Support fragment manager, taken once in the constructor. Most pushes here go through it,
     * while search, the red packet and ticket lists, and checkout go through the activity.
     */
    private FragmentManager mManager;

    public DiscoveryDelegate(MainActivity activity) {
        mActivity = activity;
        mManager = activity.getSupportFragmentManager();
    }

    @Override
    public void onFragmentInteraction(String tag, Intent data) {

    }

    @Override
    public void onFragmentInteraction(String tag, Fragment fragment, Intent data) {

    }

    /**
     * The request-code overload claims nothing, because both the non-discovery path and the
     * discovery path return false.
     */
    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode) {
        if (!intent.getAction().startsWith("io.almezo.discovery"))
            return false;
        return false;
    }

    /**
     * Handles only actions that start with "io.almezo.discovery" and opens their screens in
     * R.id.container. Any other action returns false before any extra is read.
     */
    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent) {
        String action = intent.getAction();

        if (!action.startsWith("io.almezo.discovery"))
            return false;

        // Read for every discovery action but used only by the product case. It is null when the
        // extra is absent.
        String ProductID = intent.getStringExtra("ProductID");

        switch (action) {
            /**
             * 前往搜索
             */
            case "io.almezo.discovery.search": {
                SearchFragment mFragment = SearchFragment.newInstance();
                TransitionHelper.with(mActivity).present(mFragment).into(R.id.container);
                return true;
            }
            /**
             * 前往红包列表
             */
            case "io.almezo.discovery.myRedpacket": {
                MyRedPacketPagerFragment mFragment = MyRedPacketPagerFragment.newInstance();
                TransitionHelper.with(mActivity).push(mFragment).into(R.id.container);
                return true;
            }
            /**
             * 前往单品券列表
             */
            case "io.almezo.discovery.myProductTicket": {
                MyProductTicketPagerFragment mFragment = MyProductTicketPagerFragment.newInstance();
                TransitionHelper.with(mActivity).push(mFragment).into(R.id.container);
                return  true;
            }
            /**
             * 前往个人中心
             */
            case "io.almezo.discovery.goPerson" : {
                // Switches MainActivity to tab index 2 instead of pushing a fragment. The break
                // then leads to the final return false.
                mActivity.mTabDelegate.selectTab(2);
                break;
            }
            /**
             * 进入店铺
             */
            case "io.almezo.discovery.shop" : {
                // A missing ShopID makes this case return false without navigating.
                String ShopID = intent.getStringExtra("ShopID");
                if (ShopID != null) {
                    NewMarketShopDetailFragment mFragment = NewMarketShopDetailFragment.newInstance(ShopID, mActivity.mToolbar.getHeight());
                    TransitionHelper.with(mManager)
                            .push(mFragment).into(R.id.container);
                    return true;
                }
                return false;
            }
            /**
             * 进入产品
             */
            case "io.almezo.discovery.product" : {
                // IsBag defaults to false. When it is true, the two-argument factory is used and
                // no toolbar height is passed; otherwise the toolbar's current height is passed as
                // well.
                Boolean isBag = intent.getBooleanExtra("IsBag", false);
                if (ProductID != null) {
                    MarketProductDetailFragment mFragment =
                            isBag ? MarketProductDetailFragment.newInstance(ProductID, true) :
                                    MarketProductDetailFragment.newInstance(ProductID, false, mActivity.mToolbar.getHeight());
                    TransitionHelper.with(mManager)
                            .push(mFragment).into(R.id.container);
                    return true;
                }
                // A null ProductID leaves the switch and the method returns false.
                break;
            }
            case "io.almezo.discovery.jiesuan" : {
                // IsBasket defaults to false and is handed straight to PrePayFragment. After the
                // push, the break makes the method return false.
                Boolean isBasket = intent.getBooleanExtra("IsBasket", false);
                PrePayFragment prePayFragment = PrePayFragment.newInstance(isBasket);
                TransitionHelper.with(mActivity).
                        push(prePayFragment).
                        into(R.id.container);
                break;
            }
            /**
             * 通过广告进入
             */
            case "io.almezo.discovery.ad" : {
                // AdType picks the destination and AdUrl carries its target. For AdType "Shop" and
                // AdUrl "123", "123" is passed as the shop id to NewMarketShopDetailFragment. For
                // "Product" it is the product id, and for "Web" it is the URL. Any other type
                // breaks out and returns false.
                String adType = intent.getStringExtra("AdType");
                String adUrl = intent.getStringExtra("AdUrl");

                if(adType.equals("Web")){
                    WebFragment frag = WebFragment.newInstance(adUrl);
                    TransitionHelper.with(mManager)
                            .push(frag)
                            .into(R.id.container);
                    return true;
                }
                if(adType.equals("Shop")){
                    NewMarketShopDetailFragment frag = NewMarketShopDetailFragment.newInstance(adUrl, mActivity.mToolbar.getHeight());
                    TransitionHelper.with(mManager)
                            .push(frag).into(R.id.container);

                    return true;
                }
                if(adType.equals("Product")){
                    MarketProductDetailFragment frag = MarketProductDetailFragment.newInstance(adUrl, false, mActivity.mToolbar.getHeight());
                    TransitionHelper.with(mManager)
                            .push(frag).into(R.id.container);
                    return true;
                }
                break;
            }
            /**
             * 通过活动页广告进入
             */
            case "io.almezo.discovery.activityAd" : {
                // Same dispatch as the "ad" case, except that "Web" opens
                // ActivityProductWebFragment instead of WebFragment.
                String adType = intent.getStringExtra("AdType");
                String adUrl = intent.getStringExtra("AdUrl");
                if(adType.equals("Web")){
                    ActivityProductWebFragment frag = ActivityProductWebFragment.newInstance(adUrl);
                    TransitionHelper.with(mManager)
                            .push(frag)
                            .into(R.id.container);
                    return true;
                }
                if(adType.equals("Shop")){
                    NewMarketShopDetailFragment frag = NewMarketShopDetailFragment.newInstance(adUrl, mActivity.mToolbar.getHeight());
                    TransitionHelper.with(mManager)
                            .push(frag).into(R.id.container);
                    return true;
                }
                if(adType.equals("Product")){
                    MarketProductDetailFragment frag = MarketProductDetailFragment.newInstance(adUrl, false, mActivity.mToolbar.getHeight());
                    TransitionHelper.with(mManager)
                            .push(frag).into(R.id.container);
                    return true;
                }
                break;
            }
            /**
             * 进入登录
             */
            case "io.almezo.discovery.login" : {
                // Login runs as a separate activity, and its result comes back to MainActivity
                // under LoginActivity.REQUEST_CODE_LOGIN. The slide-in-from-bottom animation is
                // used for entry and none for exit.
                Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                mActivity.startActivityForResult(loginIntent, LoginActivity.REQUEST_CODE_LOGIN);
                mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
                return true;
            }
            /**
             * 进入售后界面
             */
            case "io.almezo.discovery.help" : {
                WebAfterSaleFragment afterSaleFragment = WebAfterSaleFragment.newInstance();
                TransitionHelper.with(mManager)
                        .push(afterSaleFragment).into(R.id.container);
                return true;
            }
            case "io.almezo.discovery.selectProvince" : {
                SelectProvinceFragment selectProvinceFragment = SelectProvinceFragment.newInstance();
                TransitionHelper.with(mManager)
                        .push(selectProvinceFragment).into(R.id.container);
                return true;
            }
            case "io.almezo.discovery.updateBasket" : {
                // Refreshes the basket count in the tab delegate without changing screens. The
                // "animation" case below does the same and then calls AddAnimation.
                mActivity.mTabDelegate.updateBasketCount();
                return true;
            }
            case "io.almezo.discovery.animation" : {
                mActivity.mTabDelegate.updateBasketCount();
                mActivity.mTabDelegate.AddAnimation();
                return true;
            }
        }

        // Reached by discovery actions not listed above and by cases ending in break. These are
        // goPerson, jiesuan, ad types other than Web, Shop or Product, and a product request with
        // no ProductID.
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
