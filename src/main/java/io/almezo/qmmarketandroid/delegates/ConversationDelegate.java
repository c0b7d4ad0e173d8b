/*
 * Implements FragmentListener with all callbacks inert. The attach, resume and interaction methods
 * have empty bodies, and both onFragmentIntent variants return false, so this listener handles no
 * intent. The constructor keeps the activity and its support FragmentManager, which no callback
 * reads.
 */
package io.almezo.qmmarketandroid.delegates;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.qmmarketandroid.MainActivity;

public class ConversationDelegate implements FragmentListener {

    private FragmentManager mManager;
    private MainActivity mActivity;

    public ConversationDelegate(MainActivity activity){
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
        // Regardless of the intent's action, this returns false.
        intent.getAction();
        return false;
    }
}
