/*
 * Turns navigation requests from fragments into screen changes inside MainActivity, for actions
 * under the io.almezo.personal prefix. The constructor caches the activity and its support
 * FragmentManager. The two-argument onFragmentIntent matches the exact action, reads any extras it
 * needs, hides the keyboard, then pushes a fragment into R.id.container, starts LoginActivity,
 * switches tabs or restarts MainActivity on logout. The overload with a request code handles only
 * the image-pick action, launching GalleryActivity so its result returns to the calling fragment.
 * Actions outside the prefix, or with no matching case, return false, and the lifecycle callbacks
 * do nothing.
 */
package io.almezo.qmmarketandroid.delegates;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.KeyboardUtil;
import io.almezo.common.TransitionHelper;
import io.almezo.gallery.GalleryActivity;
import io.almezo.map.WebAfterSaleFragment;
import io.almezo.map.WebFragment;
import io.almezo.map.WebShareFragment;
import io.almezo.order.OrderRechargeSuccessFragment;
import io.almezo.order.market.NewOrderSellerPagerFragment;
import io.almezo.personal.MyInteralFragment;
import io.almezo.personal.PersonalAddressFragment;
import io.almezo.personal.PersonalEarningFragment;
import io.almezo.personal.PersonalInvitedListFragment;
import io.almezo.personal.PersonalSubInvitedListFragment;
import io.almezo.personal.about.PersonalAboutFragment;
import io.almezo.personal.coupons.ECouponsFragment;
import io.almezo.personal.producttickets.MyProductTicketPagerFragment;
import io.almezo.personal.redpacket.MyRedPacketPagerFragment;
import io.almezo.personal.settings.PersonalSettingsFragment;
import io.almezo.personal.withdraw.WithDrawPagerFragment;
import io.almezo.qmmarketandroid.MainActivity;
import io.almezo.qmmarketandroid.R;
import io.almezo.qmmarketandroid.login.LoginActivity;
import io.almezo.search.market.MarketProductDetailFragment;
import io.almezo.shop.ShopFavoritesFragment;

/**
 * Routes fragment intents whose action starts with "io.almezo.personal" to the matching screen.
 * Most screens are pushed into R.id.container; login and the gallery are started as activities.
 */
public class PersonalDelegate implements FragmentListener {

   /**
    * Only the goSub case hands this manager to TransitionHelper; every other case passes the
    * activity itself.
    */
   private FragmentManager mManager;
   /**
    * Host activity: the source of the manager and of the toolbar, tab delegate, login result
    * handling and logout used by the cases below.
    */
   private MainActivity mActivity;

   /**
    * Reads the support fragment manager once, so the activity passed in must be non-null.
    */
   public PersonalDelegate(MainActivity activity) {
      mActivity = activity;
      mManager = mActivity.getSupportFragmentManager();
   }

   /**
    * Handles only the image-pick request. The hash picks a candidate index and equals confirms it,
    * because distinct strings can share a hash code. A confirmed match sets index 0; anything else
    * keeps -1 and falls through to return false. getAction must not return null, since startsWith
    * is called on it.
    */
   @Override
   public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode) {
      String action = intent.getAction();
      if (!action.startsWith("io.almezo.personal")) {
         return false;
      }
      int index = -1;
      switch (action.hashCode()) {
         case -1814035301:
            if (action.equals("io.almezo.personal.image")) {
               index = 0;
            }
            break;
         default:
            index = -1;
            break;
      }
      switch (index) {
         case 0: {
            // Started from the fragment rather than the activity, so the gallery's result is
            // delivered to that fragment's onActivityResult under the caller's requestCode; the
            // gallery receives a Limit of 1.
            Intent galleryIntent = new Intent(mActivity, GalleryActivity.class);
            galleryIntent.putExtra("Limit", 1);
            fragment.startActivityForResult(galleryIntent, requestCode);
            return true;
         }
         default: {
            break;
         }
      }
      return false;
   }

   /**
    * Dispatches on the exact action once the prefix check passes. A string switch compares with
    * equals, so an action such as io.almezo.personal.other passes the prefix test but reaches
    * default and returns false.
    */
   @Override
   public boolean onFragmentIntent(Fragment fragment, Intent intent) {
      String action = intent.getAction();
      if (!action.startsWith("io.almezo.personal")) {
         return false;
      }
      String shopID = intent.getStringExtra("ShopID");
      // Runs before the switch, so the soft keyboard closes for every prefixed action, including
      // actions that no case matches.
      KeyboardUtil.hideKeyboard(mActivity);
      switch (action) {
         case "io.almezo.personal.earning": {
            PersonalEarningFragment earningFragment = PersonalEarningFragment.newInstance();
            TransitionHelper.with(mActivity).push(earningFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.personal.login": {
            // Started on the activity with LoginActivity.REQUEST_CODE_LOGIN, so the login result
            // goes to MainActivity's onActivityResult, not to the requesting fragment. The pending
            // transition slides the login screen up from the bottom, and the 0 gives the outgoing
            // screen no animation.
            Intent loginIntent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivityForResult(loginIntent, LoginActivity.REQUEST_CODE_LOGIN);
            mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
            return true;
         }
         case "io.almezo.personal.share": {
            return true;
         }
         case "io.almezo.personal.fav": {
            ShopFavoritesFragment symbleFragment = ShopFavoritesFragment.newInstance();
            TransitionHelper.with(mActivity).push(symbleFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.personal.invited": {
            PersonalInvitedListFragment invitedFragment = PersonalInvitedListFragment.newInstance();
            TransitionHelper.with(mActivity).push(invitedFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.personal.goSub": {
            // When the sender omits SubID, null is passed to the sub-list fragment.
            String subID = intent.getStringExtra("SubID");
            PersonalSubInvitedListFragment subInvitedListFragment = PersonalSubInvitedListFragment.newInstance(subID);
            TransitionHelper.with(mManager).push(subInvitedListFragment).into(R.id.container);
            break;
         }
         case "io.almezo.personal.feedback": {
            WebAfterSaleFragment afterSaleFragment = WebAfterSaleFragment.newInstance();
            TransitionHelper.with(mActivity).push(afterSaleFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.personal.order": {
            // When the Index extra is missing, 0 is passed to the order pager.
            int index = intent.getIntExtra("Index", 0);
            NewOrderSellerPagerFragment orderPagerFragment = NewOrderSellerPagerFragment.newInstance(index);
            TransitionHelper.with(mActivity).push(orderPagerFragment).into(R.id.container);
            break;
         }
         case "io.almezo.personal.kefu": {
            return true;
         }
         case "io.almezo.personal.about": {
            PersonalAboutFragment aboutFragment = PersonalAboutFragment.newInstance();
            TransitionHelper.with(mActivity).push(aboutFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.personal.address": {
            PersonalAddressFragment addressFragment = PersonalAddressFragment.newInstance(null, true);
            TransitionHelper.with(mActivity).push(addressFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.personal.settings": {
            PersonalSettingsFragment settingsFragment = PersonalSettingsFragment.newInstance();
            TransitionHelper.with(mActivity).push(settingsFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.personal.eCoupon": {
            // When the sender did not set qmbNum, the value 0 is passed to the coupons screen.
            int qmbNum = intent.getIntExtra("qmbNum", 0);
            ECouponsFragment couponsFragment = ECouponsFragment.newInstance(qmbNum);
            TransitionHelper.with(mActivity).push(couponsFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.personal.redPacket": {
            MyRedPacketPagerFragment redPacketFragment = MyRedPacketPagerFragment.newInstance();
            TransitionHelper.with(mActivity).push(redPacketFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.personal.productTicket": {
            MyProductTicketPagerFragment productFragment = MyProductTicketPagerFragment.newInstance();
            TransitionHelper.with(mActivity).push(productFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.personal.web": {
            // The key here is lowercase url, while SearchDelegate reads Url. The companyWeb and
            // rule cases read the same key and build the same WebFragment, so the three differ
            // only in action name. A missing extra passes a null URL.
            String url = intent.getStringExtra("url");
            WebFragment webFragment = WebFragment.newInstance(url);
            TransitionHelper.with(mActivity).push(webFragment).into(R.id.container);
            break;
         }
         case "io.almezo.personal.companyWeb": {
            String url = intent.getStringExtra("url");
            WebFragment webFragment = WebFragment.newInstance(url);
            TransitionHelper.with(mActivity).push(webFragment).into(R.id.container);
            break;
         }
         case "io.almezo.personal.rule": {
            String url = intent.getStringExtra("url");
            WebFragment webFragment = WebFragment.newInstance(url);
            TransitionHelper.with(mActivity).push(webFragment).into(R.id.container);
            break;
         }
         case "io.almezo.personal.shareWeb": {
            WebShareFragment shareFragment = WebShareFragment.newInstance();
            TransitionHelper.with(mActivity).push(shareFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.personal.withdraw": {
            WithDrawPagerFragment withDrawPagerFragment = WithDrawPagerFragment.newInstance();
            TransitionHelper.with(mActivity).push(withDrawPagerFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.personal.goProduct": {
            // ProductID is passed on without a null check, unlike the shop delegate's product
            // case.
            String ProductID = intent.getStringExtra("ProductID");
            MarketProductDetailFragment productDetailFragment = MarketProductDetailFragment.newInstance(ProductID, false, "");
            TransitionHelper.with(mActivity).push(productDetailFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.personal.rechargeSuccess":
            // The OrderID extra is handed to the recharge success screen; it may be null if the
            // sender did not set it.
            String recharge_order = intent.getStringExtra("OrderID");
            OrderRechargeSuccessFragment rechargeSuccessFragment = OrderRechargeSuccessFragment.newInstance(recharge_order);
            TransitionHelper.with(mActivity).push(rechargeSuccessFragment).into(R.id.container);
            return true;
         case "io.almezo.personal.goMain": {
            // Switches MainActivity to its first tab through the activity's tab delegate instead
            // of pushing a fragment.
            mActivity.mTabDelegate.selectTab(0);
            return true;
         }
         case "io.almezo.personal.interalDetail": {
            MyInteralFragment interalFragment = MyInteralFragment.newInstance();
            TransitionHelper.with(mActivity).push(interalFragment).into(R.id.container);
            return true;
         }
         case "io.almezo.personal.logout": {
            // Order matters here. The session is cleared first, then this MainActivity finishes
            // and a fresh one starts, so the new instance is created after logout. The same
            // slide-up transition as login is applied.
            mActivity.logout();
            mActivity.finish();
            Intent mainIntent = new Intent(mActivity, MainActivity.class);
            mActivity.startActivity(mainIntent);
            mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
            return true;
         }
         default: {
            break;
         }
      }
      return false;
   }

   /**
    * The remaining FragmentListener callbacks have empty bodies; this delegate reacts only to
    * intents.
    */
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
   public void onFragmentInteraction(String s, Intent intent) {

   }

   @Override
   public void onFragmentInteraction(String s, Fragment fragment, Intent intent) {

   }
}
