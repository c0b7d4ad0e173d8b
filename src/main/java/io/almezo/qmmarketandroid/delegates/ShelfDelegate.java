/*
 * Implements FragmentListener for MainActivity without routing anything. Both onFragmentIntent
 * overloads read the action and return false for every intent, and each other callback has an
 * empty body. The constructor caches the activity and its support FragmentManager.
 */
package io.almezo.qmmarketandroid.delegates;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.qmmarketandroid.MainActivity;

public class ShelfDelegate implements FragmentListener {

   private MainActivity mActivity;
   private FragmentManager mManager;

   public ShelfDelegate(MainActivity activity) {
      mActivity = activity;
      mManager = mActivity.getSupportFragmentManager();
   }

   @Override
   public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode) {
      String action = intent.getAction();


      return false;
   }

   @Override
   public boolean onFragmentIntent(Fragment fragment, Intent intent) {
      String action = intent.getAction();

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
