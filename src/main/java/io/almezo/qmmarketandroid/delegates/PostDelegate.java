/*
 * Routes post-related fragment intents for the main activity. It can open the login dialog, push a
 * shop detail fragment, launch the publish screen, show photos or open the phone dialer. Only the
 * two-argument onFragmentIntent does any work: the other listener callbacks are empty, and the
 * three-argument form always returns false.
 */
package io.almezo.qmmarketandroid.delegates;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.widget.Toast;

import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.data.DataStore;
import io.almezo.gallery.PhotoViewer;
import io.almezo.models.Post;
import io.almezo.models.Shop;
import io.almezo.models.User;
import io.almezo.publish.PublishActivity;
import io.almezo.qmmarketandroid.MainActivity;
import io.almezo.qmmarketandroid.R;
import io.almezo.qmmarketandroid.login.LoginDialogFragment;
import io.almezo.shop.market.NewMarketShopDetailFragment;

import java.util.ArrayList;

/**
 * Handles fragment intents whose action starts with "io.almezo.post". Returning true means the
 * intent was consumed here, and false means it was not.
 */
public class PostDelegate implements FragmentListener {
    /**
     * The activity hosts the container that detail fragments are pushed into; the constructor
     * caches its fragment manager once.
     */
    private MainActivity mActivity;
    private FragmentManager mManager;

    public PostDelegate(MainActivity activity){
        mActivity = activity;
        mManager = mActivity.getSupportFragmentManager();
    }

    @Override
    public void onFragmentAttached(String s) {}

    @Override
    public void onFragmentResumed(String s, Bundle bundle) {}

    @Override
    public void onFragmentResumed(BaseFragment baseFragment, Bundle bundle) {

    }

    @Override
    public void onFragmentInteraction(String s, Intent intent) {

    }

    @Override
    public void onFragmentInteraction(String s, Fragment fragment, Intent intent){

    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent) {
        String action = intent.getAction();

        if(!action.startsWith("io.almezo.post"))
            return false;

        // Both extras are read for every post action and are null when the intent lacks them.
        String shopID =  intent.getStringExtra("ShopID");
        Post post = (Post)intent.getParcelableExtra("Post");

        switch (action){
            case "io.almezo.post.loginDialog":
                LoginDialogFragment frag = LoginDialogFragment.newInstance();
                // The dialog is added with no container view and an empty tag, and the intent
                // counts as handled.
                mManager.beginTransaction().add(frag, "").commit();
                return true;
            // Without a ShopID the case breaks, and the method returns false, marking the intent
            // as unhandled.
            case "io.almezo.post.shop.detail":
                if(shopID != null){
                    NewMarketShopDetailFragment shopDetailFragment = NewMarketShopDetailFragment.newInstance(shopID);
                    TransitionHelper.with(mManager).push(shopDetailFragment).into(R.id.container);

                    return true;
                }
                break;
            case "io.almezo.post.publish":
                // A guest is shown the login dialog instead, and the intent still counts as
                // handled.
                if(!AppState.IsLoggedIn){
                    LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance();
                    mManager.beginTransaction().add(loginDialogFragment, "").commit();
                    return true;
                }

                // Publishing needs the logged-in user's shop. Its apiId, the API base URL and the
                // token go to PublishActivity under request code 222, and the screen slides in
                // from the bottom. A user without a shop gets a toast instead. Both outcomes
                // return true.
                User user = DataStore.from(mActivity).GetUser(AppState.Username);

                Shop shopResult = user.shop;

                if(shopResult != null) {
                    Intent i = new Intent(mActivity, PublishActivity.class);
                    i.putExtra("ShopID", shopResult.apiId);
                    i.putExtra("BaseUrl", AppState.BASE_URL);
                    i.putExtra("Token", AppState.Token);
                    mActivity.startActivityForResult(i, 222);

                    mActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, 0);
                }else{
                    Toast.makeText(mActivity, "必须是店家才能发布动态!", Toast.LENGTH_SHORT).show();
                }
                return true;
            case "io.almezo.post.image.show":
                ArrayList<String> urls = intent.getStringArrayListExtra("UrlList");
                int index = intent.getIntExtra("Index", 0);

                // Index defaults to 0, the first URL, when the extra is absent.
                PhotoViewer.with(mActivity).show(urls, index);
                return true;
            case "io.almezo.post.reply":
                if(post != null)
                return true;
            case "io.almezo.post.phone":
                String number = intent.getStringExtra("Number");

                if(number == null || number.trim().equals("")) break;

                // ACTION_DIAL only opens the dialer with the number filled in, so this code never
                // places a call. A null or blank number breaks out above, and the method returns
                // false.
                Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+number));
                mActivity.startActivity(intent1);

                return true;
            default:
                break;
        }

        return false;
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int i) {
        return false;
    }
}
