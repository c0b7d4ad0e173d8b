/*
 * Callbacks a host implements so its fragments can report attachment, interactions and resumes,
 * and hand it an Intent, optionally with a request code, getting a boolean back.
 */
package io.almezo.common;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public interface FragmentListener {

    void onFragmentAttached(String name);

    void onFragmentInteraction(String name, Intent data);

    void onFragmentInteraction(String name, Fragment fragment, Intent intent);

    boolean onFragmentIntent(Fragment fragment, Intent intent);

    boolean onFragmentIntent(Fragment fragment, Intent intent, int requestCode);

    void onFragmentResumed(String name, Bundle bundle);

    void onFragmentResumed(BaseFragment fragment, Bundle bundle);
}
