/*
 * Hosts the merchant application screens and passes each FragmentListener callback unchanged to
 * one ApplyDelegate, returning its boolean answers as given. The activity keeps no state of its
 * own besides that delegate.
 */
package io.almezo.apply;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;

/**
 * Host of the merchant application screens: R.id.container holds them, and every fragment
 * callback goes to ApplyDelegate.
 */
public class ApplyActivity extends AppCompatActivity implements FragmentListener {
    /**
     * Set in onCreate; a fragment callback that arrived before that would find it null.
     */
    private ApplyDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before the delegate is built, so it already exists when the
        // delegate receives this activity.
        setContentView(R.layout.activity_apply);
        mDelegate = new ApplyDelegate(this);
    }

    @Override
    public void onFragmentAttached(String name) {
        mDelegate.onFragmentAttached(name);
    }

    @Override
    public void onFragmentInteraction(String name, Intent data) {
        mDelegate.onFragmentInteraction(name, data);
    }

    @Override
    public void onFragmentInteraction(String name, Fragment fragment, Intent intent) {
        mDelegate.onFragmentInteraction(name, fragment, intent);
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent) {
        // The delegate decides whether the intent was handled; its answer goes back to the
        // fragment as is.
        return mDelegate.onFragmentIntent(fragment, intent);
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode) {
        return mDelegate.onFragmentIntent(fragment, intent, requestCode);
    }

    @Override
    public void onFragmentResumed(String name, Bundle bundle) {
        mDelegate.onFragmentResumed(name, bundle);
    }

    @Override
    public void onFragmentResumed(BaseFragment fragment, Bundle bundle) {
        mDelegate.onFragmentResumed(fragment, bundle);
    }
}
