/*
 * Turns search-area navigation intents from fragments into screens inside MainActivity: product
 * details, reviews, shop pages, search entry and results, checkout, web pages, the photo viewer,
 * the phone dialer and login. Only the two-argument onFragmentIntent does any work. It checks the
 * io.almezo.search prefix, reads ShopID and ProductID once for every case, then matches the exact
 * action. Cases that need an ID or URL return false when it is missing, and the request-code
 * overload and lifecycle callbacks do nothing.
 */
package io.almezo.qmmarketandroid.delegates;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.discovery.MarketSearchResultFragment;
import io.almezo.gallery.PhotoViewer;
import io.almezo.map.WebAfterSaleFragment;
import io.almezo.map.WebFragment;
import io.almezo.map.WebShareProductFragment;
import io.almezo.order.basket.PrePayFragment;
import io.almezo.qmmarketandroid.MainActivity;
import io.almezo.qmmarketandroid.R;
import io.almezo.qmmarketandroid.login.LoginActivity;
import io.almezo.search.SearchFragment;
import io.almezo.search.market.MarketProductDetailFragment;
import io.almezo.search.market.ReviewAllFragment;
import io.almezo.shop.ShopIntroductionFragment;
import io.almezo.shop.market.NewMarketShopDetailFragment;

import java.util.ArrayList;

/**
 * Routes fragment intents whose action starts with "io.almezo.search" to product, shop, search,
 * web, dialer and photo screens.
 */
public class SearchDelegate implements FragmentListener {

   private MainActivity mActivity;
   /**
    * Used by the reviewAll, help and web cases; the other cases give TransitionHelper the
    * activity.
    */
   private FragmentManager mManager;

   public SearchDelegate(MainActivity activity) {
      mActivity = activity;
      mManager = mActivity.getSupportFragmentManager();
   }

   /**
    * Always returns false, so no search action is handled with a request code.
    */
   @Override
   public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode) {
      return false;
   }

   @Override
   public boolean onFragmentIntent(Fragment fragment, Intent intent) {
      String action = intent.getAction();
      // A null action makes startsWith throw, so senders must set one.
      if (!action.startsWith("io.almezo.search")) {
         return false;
      }
      // Both extras may be null. Only reviewAll, description and shop.detail check them before
      // use; product and shareProduct pass ProductID through as is.
      String shopID = intent.getStringExtra("ShopID");
      String productID = intent.getStringExtra("ProductID");

      switch (action) {
         case "io.almezo.search.reviewAll": {
            if (productID != null) {
               ReviewAllFragment reviewAllFragment = ReviewAllFragment.newInstance(productID);
               TransitionHelper.with(mManager).push(reviewAllFragment).into(R.id.container);
               return true;
            }
            break;
         }
         case "io.almezo.search.product": {
            // The toolbar's current height is read at call time. It is 0 if the toolbar has not
            // been laid out yet.
            MarketProductDetailFragment productDetailFragment = MarketProductDetailFragment.newInstance(productID, false, mActivity.mToolbar.getHeight());
            TransitionHelper.with(mActivity).push(productDetailFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.search.description": {
            if (shopID != null) {
               ShopIntroductionFragment introductionFragment = ShopIntroductionFragment.newInstance(shopID);
               TransitionHelper.with(mActivity).push(introductionFragment).into(R.id.container);
               return true;
            }
            break;
         }
         case "io.almezo.search.update": {
            // Only refreshes the basket count on the tab delegate; no screen opens.
            mActivity.mTabDelegate.updateBasketCount();
            break;
         }
         case "io.almezo.search.shareProduct": {
            WebShareProductFragment shareProductFragment = WebShareProductFragment.newInstance(productID);
            TransitionHelper.with(mActivity).push(shareProductFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.search.search": {
            String query = intent.getStringExtra("QueryString");
            MarketSearchResultFragment searchResultFragment = MarketSearchResultFragment.newInstance(query);
            TransitionHelper.with(mActivity).push(searchResultFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.search.preSearch": {
            SearchFragment searchFragment = SearchFragment.newInstance();
            // The only case in these delegates that uses present rather than push.
            TransitionHelper.with(mActivity).present(searchFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.search.help": {
            WebAfterSaleFragment afterSaleFragment = WebAfterSaleFragment.newInstance();
            TransitionHelper.with(mManager).push(afterSaleFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.search.shop.detail": {
            if (shopID != null) {
               NewMarketShopDetailFragment shopDetailFragment = NewMarketShopDetailFragment.newInstance(shopID, mActivity.mToolbar.getHeight());
               TransitionHelper.with(mActivity).push(shopDetailFragment).into(R.id.container);
               return true;
            }
            break;
         }
         case "io.almezo.search.order.jiesuan": {
            // IsBasket defaults to true when absent, and the primitive result is boxed into a
            // Boolean.
            Boolean isBasket = intent.getBooleanExtra("IsBasket", true);
            PrePayFragment jiesuanFragment = PrePayFragment.newInstance(isBasket);
            TransitionHelper.with(mActivity).push(jiesuanFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.search.service": {
            WebAfterSaleFragment afterSaleFragment = WebAfterSaleFragment.newInstance();
            TransitionHelper.with(mActivity).push(afterSaleFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.search.call": {
            String number = intent.getStringExtra("Number");
            // TextUtils.isEmpty treats null and "" alike, so only a non-empty number opens the
            // dialer. ACTION_DIAL prefills the number without placing the call. The case returns
            // true either way.
            if (!TextUtils.isEmpty(number)) {
               Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(("tel:" + number)));
               mActivity.startActivity(callIntent);
            }
            return true;
         }
         case "io.almezo.search.login": {
            Intent loginIntent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivityForResult(loginIntent, LoginActivity.REQUEST_CODE_LOGIN);
            mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
            return true;
         }
         case "io.almezo.search.web": {
            // The key here is capitalised Url. Without it, the case breaks and returns false.
            String url = intent.getStringExtra("Url");
            if (url != null) {
               WebFragment webFragment = WebFragment.newInstance(url);
               TransitionHelper.with(mManager).push(webFragment).into(R.id.container);
               return true;
            }
            break;
         }
         case "io.almezo.search.image.show": {
            // UrlList is null if the sender omitted it. Index defaults to 0.
            ArrayList<String> imageList = intent.getStringArrayListExtra("UrlList");
            int showIndex = intent.getIntExtra("Index", 0);
            PhotoViewer.with(mActivity).show(imageList, showIndex);
            return true;
         }
         default: {
            break;
         }
      }
      return false;
   }

   @Override
   public void onFragmentResumed(BaseFragment fragment, Bundle bundle) {

   }

   @Override
   public void onFragmentResumed(String tag, Bundle bundle) {

   }

   @Override
   public void onFragmentAttached(String tag) {

   }

   @Override
   public void onFragmentInteraction(String s, Fragment fragment, Intent intent) {

   }

   @Override
   public void onFragmentInteraction(String s, Intent intent) {

   }
}
