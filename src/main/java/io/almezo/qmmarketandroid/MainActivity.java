/*
 * Hosts the app's top-level screen: a toolbar, a tab bar driven by TabBarDelegate, and a container
 * into which product, shop and web fragments are pushed through TransitionHelper. onCreate binds
 * the views, registers with WeChat, starts a server version check and opens any fragment named by
 * "Kind@@id" text in the launch intent; the same text arriving later by broadcast also opens
 * fragments. Fragment callbacks are forwarded to MainDelegate, while onFragmentResumed records the
 * current fragment and sets toolbar and tab bar visibility from it. Login state lives in static
 * AppState fields and is mirrored into the "QM" shared preferences on login, logout and instance
 * save/restore.
 */
package io.almezo.qmmarketandroid;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.Basket;
import io.almezo.common.DistanceProvider;
import io.almezo.common.FragmentListener;
import io.almezo.common.TransitionHelper;
import io.almezo.common.util.NotificationDialog;
import io.almezo.common.util.UpdateDialog;
import io.almezo.data.DataStore;
import io.almezo.data.DbHelper;
import io.almezo.map.WebFragment;
import io.almezo.models.Product;
import io.almezo.models.Version;
import io.almezo.qmmarketandroid.login.LoginActivity;
import io.almezo.search.market.MarketProductDetailFragment;
import io.almezo.shop.market.NewMarketShopDetailFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

public class MainActivity extends AppCompatActivity implements IWXAPIEventHandler, FragmentListener, DistanceProvider, View.OnClickListener {

    public static final String TAG = "MainActivity";

    /**
     * Request code for the landmark picker; on RESULT_OK its FullAddress extra is saved to the
     * "QM" preferences in onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT_LANDMARK = 101;

    /**
     * Target of every fragment attach, interaction and intent callback; each forwarder checks it
     * for null first.
     */
    private MainDelegate mDelegate;

    @Bind(R.id.toolbar)
    public Toolbar mToolbar;

    @Bind(R.id.tab_bar)
    ViewGroup mTabBar;

    /**
     * Owns tab selection, tab bar show/hide and the basket badge, which is refreshed after each
     * basket change below.
     */
    public TabBarDelegate mTabDelegate;

    /**
     * Used only inside the weekly notification-hint branch of getVersion.
     */
    private SharedPreferences.Editor editor;

    private SharedPreferences sp;

    private IWXAPI mIwxApi;

    /**
     * Set by onFragmentResumed; onKeyDown and the home button call methods on it, so a
     * BaseFragment must have resumed before back is handled.
     */
    public BaseFragment mCurrentFragment;
    public String mCurrentFragmentName;

    private DbHelper db;

    /**
     * Counts unread messages; it is registered on a fragment resume and unregistered in onPause,
     * with mReceiverRegistered tracking which state it is in.
     */
    private BroadcastReceiver mBroadcastReceiver = new MessageBroadcastReceiver();

    private int unreadCount = 0;

    private boolean mReceiverRegistered = false;

    /**
     * Installed versionName; it is compared with the server versions and stored as NotHintVersion
     * when the user declines an optional update.
     */
    private String mCurrentVersion;//当前版本

    /**
     * True between onResume and onPause.
     */
    public static boolean isForeground;

    public static final String MESSAGE_RECEIVED_ACTION = "io.almezo.qmmarketandroid.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Opened in the browser by both update buttons in onClick.
     */
    public static final String DOWNLOAD_URL = "https://www.market.example/download/marketqianmo.apk";
    /**
     * Time of the last back press on a tab root; starting at 0 makes the first press always fall
     * outside the 2000 ms window.
     */
    private long mExitTime = 0;

    /**
     * Message codes for mHandler: 102 shows the error toast, 108 refreshes the basket badge.
     */
    public static final int HANDLE_TOAST = 102;
    public static final int HANDLE_UPDATE_BASKET = 108;


    /**
     * Created while the activity is being constructed, so it handles messages on the UI thread and
     * lets background code show a toast or touch the tab bar.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == HANDLE_TOAST){
                ToastError((String) msg.obj);
            }
            if (msg.what == HANDLE_UPDATE_BASKET){
                mTabDelegate.updateBasketCount();
            }

            super.handleMessage(msg);
        }
    };
    private Thread mThread;
    private AppCompatDialog dialog;
    /**
     * The basket loop in getThread runs while this is true; onDestroy clears it.
     */
    private boolean mFlag = true;


    /**
     * Starts a thread that posts HANDLE_UPDATE_BASKET every 800 ms until mFlag turns false, so the
     * badge is redrawn on the UI thread about 1.25 times per second.
     */
    private void getThread() {
        mThread = new Thread() {
            int count = 0;
            @Override
            public void run() {
                super.run();
                while (mFlag) {

                    count++;
                    mHandler.sendEmptyMessage(HANDLE_UPDATE_BASKET);
                    SystemClock.sleep(800);

                }
            }
        };
        mThread.start();
    }

    public void initView() {
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Hardware volume keys change media volume while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Registered first so that push broadcasts can route fragments from the start; it is
        // unregistered in onDestroy.
        registerMessageReceiver();


        // Basket keeps a static context; the application context outlives this activity.
        Basket.mContext = getApplicationContext();
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);
        regToWx();


        // Must run before the delegates are built, because TabBarDelegate is handed mTabBar, which
        // binding assigns.
        ButterKnife.bind(this);

        // Reads versionName synchronously, then starts the asynchronous server check that may show
        // an update or notification dialog.
        getVersion();


            mDelegate = new MainDelegate(this);
        mTabDelegate = new TabBarDelegate(this, mTabBar);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp);
        setupBackStack();

        // Runs before the posted push below, so a fragment from a notification opens on top of the
        // first tab.
        mTabDelegate.selectTab(0);
        final Intent intent = getIntent();
        if (intent != null) {
            String str;
            // Routing text such as "Product@@42": the part before "@@" picks the fragment type and
            // the part after is its id.
            str = intent.getStringExtra("message");
            if (!TextUtils.isEmpty(str)) {
                // Pushed once the window is attached: a fragment added before that gets no enter
                // animation, and TransitionHelper takes no other push until one has ended.
                mToolbar.post(new Runnable() {
                    @Override
                    public void run() {
                    // "Shop@@7" splits into ["Shop", "7"]; a kind matching none of the three
                    // checks opens nothing.
                    final String[] strArray = str.split("@@");
                    if (strArray.length > 0) {
                        if (strArray[0].equals("Product")) {
                            PushProduct(strArray[1]);
                        }
                        if (strArray[0].equals("Shop")) {
                            PushShop(strArray[1]);
                        }
                        if (strArray[0].equals("Web")) {
                            PushWeb(strArray[1]);
                        }
                    }
                    }
                });
                }
            }


    }

    /**
     * Rebuilds the in-memory basket from a JSON product list kept in the "QM" preferences under
     * the current username, then refreshes the badge. A missing or empty entry leaves the basket
     * cleared and the badge untouched. It is called only from onResume while logged in.
     */
    private void getBasket() {
        Basket.clear();
        Gson gson = new Gson();
        final String accountName = "QM";
        final SharedPreferences sp = getSharedPreferences(accountName, MODE_PRIVATE);
        final String productListStr = sp.getString(AppState.Username, "");
        if (!productListStr.isEmpty()) {
            Log.e("productListStr", productListStr);
            final ArrayList<Product> products = gson.fromJson(productListStr, new TypeToken<ArrayList<Product>>() {
            }.getType());
            Log.e("size", products.size() + "");
            for (int i = 0; i < products.size(); i++) {
                Basket.nativeAdd(products.get(i));
            }
            mTabDelegate.updateBasketCount();
        }
    }

    private void regToWx() {
        // The third argument tells the WeChat SDK to check the app signature.
        mIwxApi = WXAPIFactory.createWXAPI(MainActivity.this, AppState.WX_APP_ID, true);
        mIwxApi.registerApp(AppState.WX_APP_ID);
    }

    /**
     * Pushes a product detail fragment for the id into R.id.container, passing the toolbar's
     * height as read at the moment of the call.
     */
    private void PushProduct(String strId) {
        MarketProductDetailFragment fragment = MarketProductDetailFragment.newInstance(strId, false, mToolbar.getHeight());
        TransitionHelper.with(this)
                .push(fragment)
                .into(R.id.container);
    }

    private void PushShop(String strId) {
        NewMarketShopDetailFragment fragment = NewMarketShopDetailFragment.newInstance(strId, mToolbar.getHeight());
        TransitionHelper.with(this)
                .push(fragment)
                .into(R.id.container);
    }

    private void PushWeb(String strId) {
        // A null id opens nothing.
        if (strId != null) {
            WebFragment fragment = WebFragment.newInstance(strId);
            TransitionHelper.with(this)
                    .push(fragment)
                    .into(R.id.container);
        }
    }

    /**
     * Handles the update dialog buttons; each branch dismisses the dialog that getVersion last
     * stored.
     */
    @Override
    public void onClick(View v) {

        // Forced update: opens the APK download in the browser, asks the system to uninstall this
        // package, then finishes the activity.
        if (v.getId() == R.id.force_updata) {
            Uri uri = Uri.parse(DOWNLOAD_URL);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            Intent intent = new Intent();
            Uri packageUri = Uri.parse("package:io.almezo.qmmarketandroid");
            intent.setAction(Intent.ACTION_DELETE);
            intent.setData(packageUri);
            startActivity(intent);
            dialog.dismiss();
            finish();
        }

        if (v.getId() == R.id.action_down) {
            Uri uri = Uri.parse(DOWNLOAD_URL);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            dialog.dismiss();
        }

        // Declining an optional update records the installed version under NotHintVersion in the
        // "QM" preferences.
        if (v.getId() == R.id.btn_cancel) {
            final SharedPreferences.Editor sp = getSharedPreferences("QM", MODE_PRIVATE).edit();
            sp.putString("NotHintVersion", mCurrentVersion);
            sp.commit();
            dialog.dismiss();
        }
    }

    /**
     * Shows the up arrow only while the fragment back stack has entries: after one push the count
     * is 1 and the arrow shows, and after popping back to 0 it hides.
     */
    private void setupBackStack() {
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                } else {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
            }
        });
    }

    @Override
    public boolean
    onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The current fragment may consume up through onBackClicked; otherwise one back stack
            // entry is popped. Returning true in every case keeps the framework from handling home
            // itself.
            case android.R.id.home:
                if (mCurrentFragment != null && mCurrentFragment.onBackClicked()) {
                    return true;
                }
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private boolean isNotificationEnabled(Context context) {

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        // checkOpNoThrow and OP_POST_NOTIFICATION are hidden, so they are reached through reflection
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // OP_POST_NOTIFICATION is static, so the object passed to get is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores the installed versionName, then asks the server for version info. A failure response
     * is ignored, and a successful one picks at most one dialog to show.
     */
    public void getVersion() {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            mCurrentVersion = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        AlmezoVolleyClient.with(MainActivity.this).getVersion(new AlmezoApiHandler<Version>() {

            @Override
            public void onFailure(int statusCode, String errorMsg) {
            }

            @Override
            public void onSuccess(int statusCode, Version version) {
                if (version != null) {
                    // Below upgradeVersion the update dialog is forced and non-cancelable; below
                    // currentVersion only an optional one shows. For example, installed 1.2.0 with
                    // upgrade 1.3 and current 1.5 gives the forced dialog.
                    if (compareVersion(mCurrentVersion, version.upgradeVersion) < 0) {
                        UpdateDialog updateDialog = new UpdateDialog(MainActivity.this, version, mCurrentVersion, true);
                        dialog = updateDialog;
                        updateDialog.setCancelable(false);
                        updateDialog.show();
                    } else if (compareVersion(mCurrentVersion, version.currentVersion) < 0) {
                        UpdateDialog updateDialog = new UpdateDialog(MainActivity.this, version, mCurrentVersion, false);
                        dialog = updateDialog;
                        updateDialog.show();
                    } else {
                        // With no update to offer, the notification-permission hint shows at most
                        // once every 7 days, and only when notifications are off.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if (!isNotificationEnabled(MainActivity.this)) {

                                //获取上次提醒时间
                                sp = getSharedPreferences("QM", MODE_PRIVATE);
                                // The default of epoch 0 makes the first check always pass the
                                // interval test.
                                Long oldTime = sp.getLong(AppState.ON_SHOW_NOTIFICATION_HINT_TIME, new Date(0).getTime());

                                Long newTime = new Date().getTime();

                                //时间间隔大于1周(毫秒级)
                                if (newTime - oldTime >= 7 * 24 * 3600 * 1000) {

                                    //更新提醒时间
                                    editor = sp.edit();
                                    editor.putLong(AppState.ON_SHOW_NOTIFICATION_HINT_TIME, newTime);
                                    editor.commit();

                                    //显示提醒
                                    NotificationDialog notificationDialog = new NotificationDialog(MainActivity.this);
                                    notificationDialog.setCancelable(false);
                                    notificationDialog.show();
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Compares dotted versions numerically, part by part, after stripping non-digits; a missing or
     * digitless part counts as 0. For example, "1.2.10" vs "1.2.9" gives 1, "1.2" vs "1.2.0" gives
     * 0, and "2.0-beta" vs "2.0" compares 0 with 0 and gives 0. A part with more digits than a
     * long holds throws NumberFormatException.
     */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].replaceAll("\\D", "") : "";
            String q = i < y.length ? y[i].replaceAll("\\D", "") : "";
            long pv = p.isEmpty() ? 0 : Long.parseLong(p);
            long qv = q.isEmpty() ? 0 : Long.parseLong(q);
            if (pv != qv) {
                return pv < qv ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Clears the basket and badge, resets the static login fields, and removes Username, Token and
     * LastRefreshTime from "QM". The basket JSON stored under the username key stays in the
     * preferences.
     */
    public void logout() {
        Basket.clear();
        mTabDelegate.updateBasketCount();

        final SharedPreferences.Editor sp = getSharedPreferences("QM", MODE_PRIVATE).edit();
        AppState.IsLoggedIn = false;
        AppState.Token = null;
        AppState.Username = null;
        AppState.User = null;
        sp.remove("Username");
        sp.remove("Token");
        sp.remove("LastRefreshTime");
        sp.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: " + requestCode + ", " + resultCode + ", " + data);
        // The landmark picker's FullAddress is saved to "QM"; a result other than RESULT_OK saves
        // nothing.
        if (requestCode == REQUEST_CODE_SELECT_LANDMARK && resultCode == Activity.RESULT_OK) {
            String str = data.getStringExtra("FullAddress");
            final SharedPreferences.Editor sp = getSharedPreferences("QM", MODE_PRIVATE).edit();
            sp.putString("FullAddress", str);
            sp.commit();
        }
        // Relies on the login screen having set AppState.User and AppState.Token before returning
        // RESULT_OK; the username is taken from User.
        if (requestCode == LoginActivity.REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            Log.v(TAG, "Login Result");
            AppState.IsLoggedIn = true;
            AppState.Username = AppState.User.username;
            final SharedPreferences sp = getSharedPreferences("QM", MODE_PRIVATE);
            final SharedPreferences.Editor editor = sp.edit();
            if (sp.getString("1", null) == null) {
                editor.putString("1", null);
                editor.putString("2", null);
                editor.putString("3", null);
                editor.putString("4", null);
                editor.putString("5", null);
            }
            editor.putString("Username", AppState.Username);
            editor.putString("Token", AppState.Token);
            editor.commit();
            // Persists the logged-in user through DataStore after the preferences are committed.
            DataStore.from(this).StoreUser(AppState.User);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFragmentAttached(String s) {
        // The callbacks from here down forward to MainDelegate when it exists; the boolean forms
        // return false when it does not.
        if (mDelegate != null) {
            mDelegate.onFragmentAttached(s);
        }
    }

    @Override
    public void onFragmentInteraction(String s, Intent intent) {
        Log.i(TAG, "FragmentInteraction: " + s + " @ " + intent);
        if (mDelegate != null) {
            mDelegate.onFragmentInteraction(s, intent);
        }
    }

    @Override
    public void onFragmentInteraction(String id, Fragment fragment, Intent extra) {
        if (mDelegate != null) {
            mDelegate.onFragmentInteraction(id, fragment, extra);
        }
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent) {
        if (mDelegate != null) {
            return mDelegate.onFragmentIntent(fragment, intent);
        }
        return false;
    }

    @Override
    public boolean onFragmentIntent(Fragment fragment, Intent intent, int type) {
        if (mDelegate != null) {
            return mDelegate.onFragmentIntent(fragment, intent, type);
        }
        return false;
    }

    @Override
    public int getDistance(double latitude, double longitude, double destLatitude, double destLongitude) {
        // Straight-line distance from AMap between the two coordinates, rounded to the nearest
        // whole unit (1234.5 becomes 1235).
        return Math.round(AMapUtils.calculateLineDistance(new LatLng(latitude, longitude), new LatLng(destLatitude, destLongitude)));
    }

    @Override
    public void onFragmentResumed(BaseFragment fragment, Bundle extras) {
        Log.i(TAG, "onFragResumed @ " + fragment);
        mCurrentFragment = fragment;
        int visibility = fragment.shouldShowToolbar() ? View.VISIBLE : View.GONE;
        mToolbar.setVisibility(visibility);
        // The toolbar is activated exactly when the fragment returns false from
        // shouldShowToolbarBottom.
        mToolbar.setActivated(!fragment.shouldShowToolbarBottom());

        mToolbar.setTitle(fragment.getTitle());
        Log.i("getTitle:", fragment.getTitle());
        if (fragment.shouldShowTabBar()) {
            mTabDelegate.showTabBar();
        } else {
            mTabDelegate.hideTabBar();
        }
        // Registered on the first fragment resume since the last pause and unregistered in onPause.
        if (!mReceiverRegistered) {
            ContextCompat.registerReceiver(this, mBroadcastReceiver, new IntentFilter("io.almezo.gotMessage"), ContextCompat.RECEIVER_NOT_EXPORTED);
            mReceiverRegistered = true;
        }
    }

    @Override
    public void onFragmentResumed(String s, Bundle extras) {
        Log.i(TAG, "FragmentResumed: " + s);
        mCurrentFragmentName = s;
    }

    @Override
    public void onBackPressed() {
        WebFragment fragment;
        if (mCurrentFragmentName != null && mCurrentFragmentName.equals("WebFragment")) {
            try {
                fragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.container);
                boolean isGoBack = fragment.GoBack();
                if (isGoBack) {
                    return;
                }
            } catch (Exception e) {
            }
        } else
            Log.i(TAG, "onBack " + mCurrentFragmentName);

        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On a tab root, back must be pressed twice within 2000 ms to exit; the first press shows
        // a toast and starts that window. Elsewhere the fragment may consume back, or onBackPressed
        // runs (a WebFragment steps back in its history first). mCurrentFragment must already be set by onFragmentResumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(mCurrentFragment.shouldShowTabBar()){
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Toast.makeText(MainActivity.this, "再按一次退出阡陌", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    System.exit(0);
                    finish();
                }
                return true;
            }else {
                Log.i(TAG, "onKeyDown " + mCurrentFragment);
                if (mCurrentFragment.onBackClicked()) {
                    return true;
                }
                onBackPressed();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        // While logged in, reloads the basket and sets the JPush alias to the username whenever
        // the stored JPushAlias differs.
        super.onResume();
        isForeground = true;

        if (AppState.IsLoggedIn) {
            getBasket();
            final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            // Uses this activity's own preferences, not "QM"; a missing entry reads as the string
            // "null".
            final String aliasStr = preferences.getString("JPushAlias", "null");
            if (!aliasStr.equals(AppState.Username)) {

                JPushInterface.setAlias(getApplicationContext(), AppState.Username, new TagAliasCallback() {

                    @Override
                    public void gotResult(int responseCode, String alias, Set<String> tags) {
                        if (responseCode == 0) {
                            Log.e("JPushInterface.setAlias", alias);
                        }
                    }

                });
            }
        }
        // Umeng and JPush session tracking are paired with the matching calls in onPause.
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);

    }

    @Override
    public void onPause() {

        isForeground = false;
        // Clearing the flag lets the next fragment resume register this receiver again.
        unregisterReceiver(mBroadcastReceiver);
        mReceiverRegistered = false;
        if (db != null) {
            db.close();
        }
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);

    }

    public void ToastError(String message) {
        Toast.makeText(this, "连接小二失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStop() {
        if (db != null) {
            db.close();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregisters the push-message receiver registered in onCreate. Clearing mFlag ends the
        // basket loop within its next 800 ms sleep.
        unregisterReceiver(mMessageReceiver);
        if (db != null) {
            db.close();
        }
        if (mThread != null) {
            mThread = null;
            mFlag = false;
        }
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // type 2: message sent to WeChat (share)
        if (resp.getType() == 2) {
            if (resp.errCode == 0) {
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge;
                messge = intent.getStringExtra(KEY_MESSAGE);
                if (!TextUtils.isEmpty(messge)) {
                    final String[] strArray = messge.split("@@");
                    if (strArray.length > 0) {
                        if (strArray[0].equals("Product")) {
                            String strId = strArray[1];
                            PushProduct(strId);
                        }
                        if (strArray[0].equals("Shop")) {
                            String strId = strArray[1];
                            PushShop(strId);
                        }
                        if (strArray[0].equals("Web")) {
                            String strId = strArray[1];
                            PushWeb(strId);
                        }
                    }
                }
            }
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority matters only for ordered broadcasts; RECEIVER_NOT_EXPORTED limits senders to
        // this app.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        ContextCompat.registerReceiver(this, mMessageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private MessageReceiver mMessageReceiver;

    private static final float TARGET_HEAP_UTILIZATION = 0.75f;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("token", AppState.Token);
        outState.putBoolean("isLogin", AppState.IsLoggedIn);
        outState.putString("marketProvinceId", AppState.MarketProvinceID);
        outState.putString("cityName", AppState.CityName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AppState.Token = savedInstanceState.getString("token");
        AppState.IsLoggedIn = savedInstanceState.getBoolean("isLogin");
        AppState.MarketProvinceID = savedInstanceState.getString("marketProvinceId");
        AppState.CityName = savedInstanceState.getString("cityName");
    }

    /**
     * Counts "io.almezo.gotMessage" broadcasts only while logged in, clamped so that the 100th and
     * later messages leave the count at 99.
     */
    private class MessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (AppState.IsLoggedIn) {
                unreadCount++;

                if (unreadCount > 99) {
                    unreadCount = 99;
                }
            }
        }
    }
}
