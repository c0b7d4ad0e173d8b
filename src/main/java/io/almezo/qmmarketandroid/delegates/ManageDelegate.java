/*
 * A FragmentListener for the manage area of MainActivity. It keeps the activity and its support
 * fragment manager, but every callback is empty or returns false, so it takes no fragment request.
 */
package io.almezo.qmmarketandroid.delegates;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.qmmarketandroid.MainActivity;

/**
 * 管理Delegate
 */

public class ManageDelegate implements FragmentListener {
    private MainActivity mActivity;
    private FragmentManager mManager;

    /**
     * The fragment manager is taken from the activity once, at construction.
     */
    public ManageDelegate(MainActivity activity) {
        mActivity = activity;
        mManager = activity.getSupportFragmentManager();
    }

    @Override
    public void onFragmentInteraction(String tag, Intent data) {

    }

    @Override
    public void onFragmentInteraction(String tag, Fragment fragment, Intent data) {

    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode) {
        return false;
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent) {
        intent.getAction();

        // Returning false, as the other delegates do for actions outside their prefix, leaves the
        // Intent unhandled whatever its action is.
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
