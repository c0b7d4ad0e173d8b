/*
 * Implements FragmentListener without acting on anything: the lifecycle and interaction callbacks
 * are empty. Both onFragmentIntent overloads return false, so no intent is ever claimed as
 * handled. The activity and its support FragmentManager are kept in fields but are not used by any
 * callback.
 */
package io.almezo.qmmarketandroid.delegates;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.qmmarketandroid.MainActivity;

public class ChatDelegate implements FragmentListener {

    private FragmentManager mManager;
    private MainActivity mActivity;

    public ChatDelegate(MainActivity activity){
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
        // The action is fetched, but every intent still ends in false.
        intent.getAction();
        return false;
    }
}
