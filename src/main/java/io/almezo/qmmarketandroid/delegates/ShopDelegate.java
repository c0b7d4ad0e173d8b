/*
 * Routes shop-area intents from fragments to screens in MainActivity: product and shop details,
 * the shop introduction, the basket, the after-sale web page, the photo viewer, the phone dialer
 * and login. The two-argument onFragmentIntent reads ShopID and ProductID before matching the
 * exact action. Cases that need an ID or a phone number break, and so return false, when it is
 * missing. The request-code overload always returns false and the lifecycle callbacks are empty.
 */
package io.almezo.qmmarketandroid.delegates;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.gallery.PhotoViewer;
import io.almezo.map.WebAfterSaleFragment;
import io.almezo.qmmarketandroid.MainActivity;
import io.almezo.qmmarketandroid.R;
import io.almezo.qmmarketandroid.login.LoginActivity;
import io.almezo.search.market.MarketProductDetailFragment;
import io.almezo.shop.ShopIntroductionFragment;
import io.almezo.shop.market.NewMarketShopDetailFragment;
import io.almezo.takeout.basket.BasketFragment;

import java.util.ArrayList;

/**
 * Routes fragment intents whose action starts with "io.almezo.shop" to product, basket, shop,
 * login, photo and dialer screens.
 */
public class ShopDelegate implements FragmentListener {

   private MainActivity mActivity;
   /**
    * Used by product.detail and shop.detail; the other cases give TransitionHelper the activity.
    */
   private FragmentManager mManager;

   public ShopDelegate(MainActivity activity) {
      mActivity = activity;
      mManager = mActivity.getSupportFragmentManager();
   }

   @Override
   public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode) {
      return false;
   }

   @Override
   public boolean onFragmentIntent(Fragment fragment, Intent intent) {
      String action = intent.getAction();
      // The action must be non-null, or startsWith throws. The prefix also matches any action that
      // merely begins with "io.almezo.shop".
      if (!action.startsWith("io.almezo.shop")) {
         return false;
      }
      String shopID = intent.getStringExtra("ShopID");
      String productID = intent.getStringExtra("ProductID");
      switch (action) {
         case "io.almezo.shop.product.detail": {
            // InShop defaults to true, so senders must set false explicitly to get the other mode.
            boolean inShop = intent.getBooleanExtra("InShop", true);
            if (productID != null) {
               // The toolbar height is read at call time; before layout it is 0.
               MarketProductDetailFragment productDetailFragment = MarketProductDetailFragment.newInstance(productID, inShop, mActivity.mToolbar.getHeight());
               TransitionHelper.with(mManager).push(productDetailFragment).into(R.id.container);
               return true;
            }
            break;
         }
         case "io.almezo.shop.basket": {
            BasketFragment basketFragment = BasketFragment.newInstance();
            TransitionHelper.with(mActivity).push(basketFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.shop.description": {
            if (shopID != null) {
               ShopIntroductionFragment introductionFragment = ShopIntroductionFragment.newInstance(shopID);
               TransitionHelper.with(mActivity).push(introductionFragment).into(R.id.container);
               return true;
            }
            break;
         }
         case "io.almezo.shop.login": {
            Intent loginIntent = new Intent(mActivity, LoginActivity.class);
            // The login result returns to MainActivity's onActivityResult under
            // REQUEST_CODE_LOGIN, not to the fragment that asked.
            mActivity.startActivityForResult(loginIntent, LoginActivity.REQUEST_CODE_LOGIN);
            mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
            return true;
         }
         case "io.almezo.shop.image.show": {
            ArrayList<String> imageList = intent.getStringArrayListExtra("UrlList");
            int showIndex = intent.getIntExtra("Index", 0);
            PhotoViewer.with(mActivity).show(imageList, showIndex);
            return true;
         }
         case "io.almezo.shop.phone": {
            String number = intent.getStringExtra("Number");
            // Trimming rejects whitespace-only input: "  " fails the check. Unlike the search call
            // case, an empty number returns false instead of true. The untrimmed value is what
            // gets dialled.
            if (number != null && !number.trim().equals("")) {
               Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(("tel:" + number)));
               mActivity.startActivity(callIntent);
               return true;
            }
            break;
         }
         case "io.almezo.shop.detail": {
            if (shopID != null) {
               // Needs ShopID; without it the case breaks and returns false.
               NewMarketShopDetailFragment shopDetailFragment = NewMarketShopDetailFragment.newInstance(shopID, mActivity.mToolbar.getHeight());
               TransitionHelper.with(mManager).push(shopDetailFragment).into(R.id.container);
               return true;
            }
            break;
         }
         case "io.almezo.shop.expense": {
            String userName = intent.getStringExtra("UserName");
            if (shopID != null && userName != null) {
               return true;
            }
            break;
         }
         case "io.almezo.shop.service": {
            WebAfterSaleFragment afterSaleFragment = WebAfterSaleFragment.newInstance();
            TransitionHelper.with(mActivity).push(afterSaleFragment).into(R.id.container);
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
