/*
 * Routes takeout fragment intents for the main activity: the conversation list, shop and product
 * detail, the prepay screen, and a chat with a shop. Actions that need a signed-in user show the
 * login dialog instead and still report the intent as handled. The chat action makes two chained
 * network calls, first creating a conversation and then fetching the shop, and opens the chat only
 * after both succeed. The method itself returns before either call finishes.
 */
package io.almezo.qmmarketandroid.delegates;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.chat.ChatFragment;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.conversation.ConversationListFragment;
import io.almezo.data.DataStore;
import io.almezo.models.Conversation;
import io.almezo.models.Shop;
import io.almezo.order.basket.PrePayFragment;
import io.almezo.qmmarketandroid.MainActivity;
import io.almezo.qmmarketandroid.R;
import io.almezo.qmmarketandroid.login.LoginDialogFragment;
import io.almezo.search.market.MarketProductDetailFragment;
import io.almezo.shop.market.NewMarketShopDetailFragment;

/**
 * Handles fragment intents whose action starts with "io.almezo.takeout". Returning true means the
 * intent was consumed here.
 */
public class TakeOutDelegate implements FragmentListener {
    private MainActivity mActivity;
    private FragmentManager mManager;

    public TakeOutDelegate(MainActivity activity){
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

        if(!action.startsWith("io.almezo.takeout"))
            return false;

        // shopID is final because the chat callbacks below capture it.
        final String shopID = intent.getStringExtra("ShopID");
        String productID = intent.getStringExtra("ProductID");
        intent.getStringExtra("OrderID");

        switch (action){
            // Guests get the login dialog, added with no container view, and the intent is
            // consumed.
            case "io.almezo.takeout.messages":
                if(!AppState.IsLoggedIn){
                    LoginDialogFragment frag = LoginDialogFragment.newInstance();
                    mManager.beginTransaction().add(frag, "").commit();
                    return true;
                }

                BaseFragment convListFrag = ConversationListFragment.newInstance();
                TransitionHelper.with(mActivity).push(convListFrag).into(R.id.container);
                return true;
            // A missing ShopID returns false, so the intent counts as not handled.
            case "io.almezo.takeout.shop.detail":
                if(shopID == null)
                    return false;

                BaseFragment shopDF = NewMarketShopDetailFragment.newInstance(shopID);
                TransitionHelper.with(mActivity).push(shopDF).into(R.id.container);
                return true;
            // The product detail opens with its boolean flag set to true; a missing ProductID
            // returns false.
            case "io.almezo.takeout.product.detail":
                if(productID == null)
                    return false;

                BaseFragment productDF = MarketProductDetailFragment.newInstance(productID, true);
                TransitionHelper.with(mActivity).push(productDF).into(R.id.container);
                return true;
            // The prepay screen opens with no extras read and no login check.
            case "io.almezo.takeout.order.jiesuan":
                BaseFragment jiesuanSF = PrePayFragment.newInstance(true);
                TransitionHelper.with(mActivity).push(jiesuanSF).into(R.id.container);
                return true;
            case "io.almezo.takeout.chat":
                if(!AppState.IsLoggedIn){
                    LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance();
                    mManager.beginTransaction().add(loginDialogFragment, "").commit();
                    return true;
                }

                // UpState is read here and carried unchanged into the chat fragment's intent.
                final String upState = intent.getStringExtra("UpState");

                // The request carries only a Shop that holds the ShopID; from then on, the
                // Conversation in the server's reply is the one used.
                Conversation chat = new Conversation();
                chat.shop = new Shop();
                chat.shop.apiId = shopID;

                // Create the conversation, then load the shop before opening the chat.
                AlmezoVolleyClient.with(mActivity).createConversation(chat, new AlmezoApiHandler<Conversation>() {
                    @Override
                    public void onSuccess(int statusCode, Conversation response) {
                        final Conversation conversation = response;

                        AlmezoVolleyClient.with(mActivity).getShop(shopID, new AlmezoApiHandler<Shop>() {
                            @Override
                            public void onSuccess(int statusCode, Shop response) {
                                conversation.shop = response;
                                DataStore.from(mActivity).StoreConversation(conversation);

                                Intent chatIntent = new Intent();
                                chatIntent.putExtra("ID", conversation.ApiID);
                                chatIntent.putExtra("UpState", upState);

                                ChatFragment chatFragment = ChatFragment.newInstance(chatIntent);
                                TransitionHelper.with(mManager).push(chatFragment).into(R.id.container);
                            }

                            // A failure of either request is ignored: no message is shown and the
                            // chat never opens.
                            @Override
                            public void onFailure(int statusCode, String response) {}
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {}
                });
                // Returns true right after queuing the first request, so the intent is consumed
                // whatever the requests do later.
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
