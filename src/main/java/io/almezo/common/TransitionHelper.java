/*
 * Builds and commits fragment transactions through a small fluent API: a with() factory wraps a
 * FragmentManager, push, replace or present records the fragment and the kind of transaction, and
 * into() builds and commits it against a container id. pop and popAll act on the back stack
 * directly, without into(). A static flag shared by every instance rejects an into() call while an
 * earlier push is still animating, and the pushed fragment's animation listener clears it.
 */
package io.almezo.common;

import android.util.Log;
import android.view.animation.Animation;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class TransitionHelper {

    /**
     * Distinct codes set by push, replace and present and switched on in into(); only their
     * distinctness matters.
     */
    private static final int TRANSACTION_PUSH = 1;
    private static final int TRANSACTION_REPLACE = 3;
    private static final int TRANSACTION_PRESENT = 5;
    /**
     * Static, so it is shared by all helpers: while it is true, into() logs and returns without
     * committing anything.
     */
    private static boolean isInTransit = false;

    public static final String TAG = "TransitionHelper";


    private FragmentManager mManager;
    /**
     * Kept between the push/replace/present call and into(); each of those calls overwrites both
     * this and mActionType.
     */
    private BaseFragment mNewFragment;
    private int mActionType = 0;

    public TransitionHelper(FragmentManager manager) {
        mManager = manager;
    }

    public static TransitionHelper with(FragmentManager manager) {
        return new TransitionHelper(manager);
    }

    public static TransitionHelper with(Fragment fragment) {
        // Uses the host activity's manager rather than the fragment's child manager, so the
        // fragment must be attached (getActivity() non-null).
        return new TransitionHelper(fragment.getActivity().getSupportFragmentManager());
    }

    public static TransitionHelper with(FragmentActivity activity) {
        return new TransitionHelper(activity.getSupportFragmentManager());
    }

    /**
     * 销毁
     *
     * @return
     */
    public TransitionHelper pop() {
        // Pops only the top back-stack entry, asynchronously, when the manager next runs its
        // pending transactions.
        mManager.popBackStack();
        return this;
    }

    public TransitionHelper popAll() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, returning to the state
        // before the first addToBackStack.
        mManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        return this;
    }

    /**
     * 通过push方式
     *
     * @param fragment
     * @return
     */
    public TransitionHelper push(BaseFragment fragment) {
        mNewFragment = fragment;
        mActionType = TRANSACTION_PUSH;
        return this;
    }

    /**
     * 通过 replace 方式
     *
     * @param fragment
     * @return
     */
    public TransitionHelper replace(BaseFragment fragment) {
        mNewFragment = fragment;
        mActionType = TRANSACTION_REPLACE;
        return this;
    }

    /**
     * 由下而上 present
     *
     * @param fragment
     * @return
     */
    public TransitionHelper present(BaseFragment fragment) {
        mNewFragment = fragment;
        mActionType = TRANSACTION_PRESENT;

        return this;
    }

    /**
     * 展示Fragment
     *
     * @param container
     */
    public void into(@IdRes int container) {

        if (mNewFragment == null) {
            Log.e(TAG, "No Fragment Found");
            return;
        }

        if (isInTransit) {
            Log.e(TAG, "Is In Transit");
            return;
        }

        // Set before the transaction is built so a second call made during this one's animation is
        // rejected; replace and present clear it again below.
        isInTransit = true;

        // For a push the flag is released only when the new fragment reports its animation end,
        // and the listener then removes itself so later animations of that fragment leave the flag
        // alone.
        mNewFragment.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isInTransit = false;
                mNewFragment.setAnimationListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        FragmentTransaction transition = mManager.beginTransaction();
        switch (mActionType) {
            case TRANSACTION_PUSH:
                // Enter, exit, pop-enter, pop-exit: the new fragment slides in while the current
                // one slides out, and the reverse happens on back.
                transition.setCustomAnimations(R.anim.move_right_in, R.anim.move_left_out,
                        R.anim.move_left_in, R.anim.move_right_out);

                // find the visible fragment currently shown in the container
                Fragment frontFragment = null;
                List<Fragment> fragments = mManager.getFragments();
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        // Keeps the last matching fragment in list order, so if several are
                        // visible in this container only that last one gets hidden.
                        if (fragment != null && fragment.isVisible() && (fragment.getId() == container)) {
                            frontFragment = fragment;
                        }
                    }
                }

                // Adding and hiding, instead of replacing, keeps the old fragment and its view
                // alive, so popping this entry simply shows it again.
                transition.add(container, mNewFragment);
                if (frontFragment != null) {
                    transition.hide(frontFragment);
                }

                transition.addToBackStack(mNewFragment.getClassName());
                break;

            case TRANSACTION_REPLACE:
                // Not added to the back stack, so back does not return to the removed fragment; no
                // animation end is awaited, so the flag is released at once.
                transition.replace(container, mNewFragment);
                isInTransit = false;
                break;

            // Like a push but without custom animations and with an unnamed back-stack entry; the
            // flag and listener are reset immediately.
            case TRANSACTION_PRESENT:
                Fragment fragment = null;
                List<Fragment> temp = mManager.getFragments();
                if (temp != null) {
                    for (Fragment f : temp) {
                        if (f != null && f.isVisible() && (f.getId() == container)) {
                            fragment = f;
                        }
                    }
                }

                transition.add(container, mNewFragment);
                if (fragment != null) {
                    transition.hide(fragment);
                }

                transition.addToBackStack(null);
                isInTransit = false;
                mNewFragment.setAnimationListener(null);
                break;

            default:
        }
        // Commits even after the activity has saved its state, at the cost that such a transaction
        // may be lost on restore.
        transition.commitAllowingStateLoss();
    }

}
