/*
 * Drives the main screen's bottom tab bar: it switches the activity's container between three
 * fragments, marks the chosen tab, and keeps a basket-count badge in step. The constructor binds
 * the tab views from the container, and clicks on the three tabs map to indexes 0, 1 and 2 through
 * onTabClicked. selectTab either sends a logged-out user to login (index 1 directly, index 2
 * through a dialog) or hides the activity's current fragment and shows or adds the next one.
 * Fragments are created on first use and cached in fields, so switching back reuses the same
 * instance. MainActivity.mCurrentFragment is read here but not assigned.
 */
package io.almezo.qmmarketandroid;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.almezo.common.AppState;
import io.almezo.common.Basket;
import io.almezo.discovery.DiscoveryNewFragment;
import io.almezo.personal.PersonalFragment;
import io.almezo.qmmarketandroid.login.LoginActivity;
import io.almezo.takeout.basket.BasketFragment;

public class TabBarDelegate {

    @Bind(R.id.tab_basket) ViewGroup mTabBasket;
    @Bind(R.id.tab_main) ViewGroup mTabDiscovery;
    @Bind(R.id.tab_personal) ViewGroup mTabPersonal;

    @Bind(R.id.select_main) ViewGroup mMainSelect;
    @Bind(R.id.select_basket) ViewGroup mMainBasket;
    @Bind(R.id.select_personal) ViewGroup mMainPersonal;
    @Bind(R.id.basket_count_layout) ViewGroup mBasketCountLayout;
    @Bind(R.id.basket_count) TextView mBasketCountTv;
    @Bind(R.id.basket_content) ViewGroup mBasketLayout;

    /**
     * Last count written into the badge text, so setText runs only when the count changes. It is
     * reset to 0 whenever the basket empties.
     */
    private int mBasketPreCount;

    private MainActivity mActivity;
    private FragmentManager mFragMan;
    private View mContainerView;

    private Fragment mDiscoveryFrag;
    private Fragment mBasketFrag;
    private Fragment mPersonalFrag;

    public TabBarDelegate(MainActivity activity, ViewGroup container) {
        mActivity = activity;
        mFragMan = mActivity.getSupportFragmentManager();
        mContainerView = container;
        ButterKnife.bind(this, mContainerView);
    }

    @OnClick({R.id.tab_main, R.id.tab_personal, R.id.tab_basket})
    public void onTabClicked(View view) {
        int id = view.getId();
        if (id == R.id.tab_main) {
            selectTab(0);
        }

        if (id == R.id.tab_personal) {
            selectTab(1);
        }

        if (id == R.id.tab_basket) {
            selectTab(2);
        }
    }

    public void updateBasketCount() {
        // Example: a count of 3 after a stored 0 sets the text to "3" and shows the badge. Another
        // call with 3 skips setText. A call with 0 hides the badge and stores 0, so the next
        // nonzero count always rewrites the text.
        int count = Basket.getTotalCount();
        Log.e("count",""+count);
        if (count == 0) {
            mBasketPreCount = count;
            mBasketCountLayout.setVisibility(View.GONE);
            return;
        }
        if (mBasketPreCount != count) {
            mBasketPreCount = count;
            mBasketCountTv.setText(count + "");
        }
        if (mBasketCountLayout.getVisibility() == View.GONE) {
            mBasketCountLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the basket tab up 8 pixels over 180 ms and plays it three times in all (once plus two
     * repeats). With no fill set, the tab ends back at its place.
     */
    public void AddAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -8);
        anim.setDuration(180);
        anim.setRepeatCount(2);
        animationSet.addAnimation(anim);
        mTabBasket.startAnimation(animationSet);
    }

    /**
     * Scales the view to 120% around its centre over 200 ms. Without fillAfter it returns to
     * normal size when the animation ends.
     */
    private void ShowAnimation(View view) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation anim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(200);
        animationSet.addAnimation(anim);
        view.startAnimation(animationSet);
        view.setVisibility(View.VISIBLE);
    }

    public void showTabBar(){
        mContainerView.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the whole tab bar container gives its space back to the
     * layout.
     */
    public void hideTabBar(){
        mContainerView.setVisibility(View.GONE);
    }

    /**
     * Clears all three selected states first, so at most one tab is selected afterwards. An id
     * outside 0 to 2 leaves none selected.
     */
    private void selectTabViews(int id) {
        mTabDiscovery.setSelected(false);
        mTabBasket.setSelected(false);
        mTabPersonal.setSelected(false);
        if (id == 0) {
            mTabDiscovery.setSelected(true);
            ShowAnimation(mTabDiscovery);
        }

        if (id == 1) {
            mTabPersonal.setSelected(true);
            ShowAnimation(mTabPersonal);
        }
        if (id == 2) {
            mTabBasket.setSelected(true);
            ShowAnimation(mTabBasket);
        }
    }

    public void selectTab(int id) {
        // The personal tab needs login. LoginActivity is started for a result, and this call
        // returns without switching tabs or changing the highlight.
        if (id == 1 && !AppState.IsLoggedIn) {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivityForResult(intent, LoginActivity.REQUEST_CODE_LOGIN);
            mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
            return;
        }

        // The basket tab asks first with a cancelable, untitled dialog. Only its login button
        // starts LoginActivity; cancel just dismisses it.
        if (id == 2 && !AppState.IsLoggedIn) {
            final AppCompatDialog dialog = new AppCompatDialog(mActivity);
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_chat_login);
            dialog.setCancelable(true);
            final View cancelBtn = dialog.findViewById(R.id.btn_cancel);
            final View loginBtn = dialog.findViewById(R.id.login_btn);
            final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.btn_cancel) {
                        dialog.dismiss();
                    }
                    if (v.getId() == R.id.login_btn) {
                        dialog.dismiss();
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        mActivity.startActivityForResult(intent, LoginActivity.REQUEST_CODE_LOGIN);
                        mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
                    }
                }
            };
            cancelBtn.setOnClickListener(onClickListener);
            loginBtn.setOnClickListener(onClickListener);
            dialog.show();
            return;
        }

        // The current fragment is compared by simple class name. Tapping the tab that is already
        // showing leaves nextFrag null, so nothing happens.
        String currentFragCls = null;
        if (mActivity.mCurrentFragment != null) {
            currentFragCls = mActivity.mCurrentFragment.getClassName();
            Log.i("TabDelegate", currentFragCls);
        }

        Fragment nextFrag = null;
        switch (id) {
            case 0:
                // Created once and kept in a field, so later visits show the same instance instead
                // of adding a new one.
                if (currentFragCls == null || !currentFragCls.equals(DiscoveryNewFragment.class.getSimpleName())) {
                    if (mDiscoveryFrag == null)
                        mDiscoveryFrag = DiscoveryNewFragment.newInstance();
                    nextFrag = mDiscoveryFrag;
                }
                break;
            case 2:
                if (currentFragCls == null || !currentFragCls.equals(BasketFragment.class.getSimpleName())) {
                    if (mBasketFrag == null)
                        mBasketFrag = BasketFragment.newInstance();
                    nextFrag = mBasketFrag;
                }
                break;
            case 1:
                if (currentFragCls == null || !currentFragCls.equals(PersonalFragment.class.getSimpleName())) {
                    if (mPersonalFrag == null)
                        mPersonalFrag = PersonalFragment.newInstance(true);
                    nextFrag = mPersonalFrag;
                }
                break;
        }

        if (nextFrag != null) {

            // Pops every back stack entry first, so any fragments pushed on top of the current tab
            // are discarded before the switch.
            mFragMan.popBackStackImmediate(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);

            Fragment toHide = mActivity.mCurrentFragment;
            FragmentTransaction trans = mFragMan.beginTransaction();
            if (toHide != null) {
                trans.hide(toHide);
                Log.i("TabBarDelegate", "ToHide: " + toHide + " @ " + toHide.isAdded() + " @ " + toHide.isHidden());
            }

            Log.i("TabBarDelegate", "ToAdd: " + nextFrag + " @ " + nextFrag.isAdded() + " @ " + nextFrag.isHidden());
            // A fragment that is already added was hidden by an earlier switch, so it is shown
            // again. Only its first visit adds it to R.id.container.
            if (nextFrag.isAdded()) {
                trans.show(nextFrag);
            }
            else {
                trans.add(R.id.container, nextFrag);
            }
            trans.commit();
            // Runs only when a switch was committed, so the highlight and scale animation follow
            // an actual fragment change and not just a click.
            selectTabViews(id);
        }
    }

}
