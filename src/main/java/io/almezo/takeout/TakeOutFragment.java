/*
 * A fragment that shows a tab-bar screen. It inflates one pager layout and tells BaseFragment to
 * show the tab bar and the bottom toolbar but not the top toolbar. It also publishes action
 * strings and argument keys that share one namespace prefix.
 */
package io.almezo.takeout;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.BaseFragment;

public class TakeOutFragment extends BaseFragment implements View.OnClickListener{

    public static final String TAG = "TakeOutFragment";

    public static final String NAMESPACE = "io.almezo.takeout";

    /**
     * Every action string starts with NAMESPACE, so this one is "io.almezo.takeout.order.goMain".
     */
    public static final String ACTION_GO_MAIN = NAMESPACE + ".order.goMain";
    /**
     * Each of these actions is NAMESPACE plus a dotted suffix, so a receiver can match the whole
     * string exactly or check only the prefix.
     */
    public static final String ACTION_ORDER_JIESUAN = NAMESPACE + ".order.jiesuan";
    public static final String ACTION_MESSAGES = NAMESPACE + ".messages";
    public static final String ACTION_PRODUCT_DETAIL = NAMESPACE + ".product.detail";
    public static final String ACTION_SHOP_DETAIL = NAMESPACE + ".shop.detail";

    /**
     * Argument keys are plain strings and are not prefixed with NAMESPACE.
     */
    public static final String ARG_SHOP_ID = "ShopID";
    public static final String ARG_PRODUCT_ID = "ProductID";
    public static final String ARG_ORDER_ID = "OrderID";

    @Override
    public boolean shouldShowToolbarBottom() {
        return true;
    }

    @Override
    public boolean shouldShowTabBar() {
        return true;
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    /**
     * The Bundle starts empty. It is attached now so callers can add entries through
     * getArguments() before the fragment is shown.
     */
    public static TakeOutFragment newInstance() {
        TakeOutFragment fragment = new TakeOutFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public TakeOutFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container. Attaching it here as well would add it twice.
        return inflater.inflate(R.layout.fragment_takeout_pager, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public String getTitle() {
        // The title is a fixed literal, not a string resource, so it stays the same whatever the
        // locale.
        return "外卖";
    }

}
