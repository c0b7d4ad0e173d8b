/*
 * The home discovery screen shows an ad list, a two-column tag grid and an embedded
 * ProductNewFragment product list, all inside one NestedScrollView. On creation it requests
 * location permissions, stores a timestamp in preferences and starts AMap network location. The
 * first usable fix, a failed fix or a refused permission leads to getProvince, which sets the
 * market province and city and then calls getData to reload the user, products, ads, system
 * settings and tags. State is shared with the rest of the app through static AppState fields, and
 * navigation works by passing action intents to startIntent.
 */
package io.almezo.discovery;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.data.DataStore;
import io.almezo.discovery.ad.AdAdapter;
import io.almezo.discovery.pagerfragment.ProductNewFragment;
import io.almezo.discovery.tag.TagAdapter;
import io.almezo.models.Ad;
import io.almezo.models.AdList;
import io.almezo.models.MarketProvince;
import io.almezo.models.Product;
import io.almezo.models.SysSet;
import io.almezo.models.Tag;
import io.almezo.models.TagList;
import io.almezo.models.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One onItemClick serves both the ad and tag adapters and tells them apart by the clicked item's
 * view id. The same object is also the AMap listener that requestLocationData registers.
 */
public class DiscoveryNewFragment extends BaseFragment implements ItemClickListener, View.OnClickListener,AMapLocationListener {
    private RecyclerView mAdRecyclerView;
    private RecyclerView mTagRecyclerView;
    private View mRefreshBtn;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mSearchField;
    private View mMessageButton;

    private ImageView mTagBackground;
    private View mSelectCity;
    private TextView mSelectCityName;
    private View mToTopBtn;
    /**
     * The adapters are built on these exact list objects, so every reload clears and refills them
     * in place and then notifies the adapter; assigning a new list here would leave the adapters
     * showing stale data.
     */
    private ArrayList<Ad> Ads = new ArrayList<>();
    private ArrayList<Tag> Tags = new ArrayList<>();
    private AdAdapter mAdapter;
    private TagAdapter mTagAdapter;
    private RelativeLayout mRl;
    private View mTab2;
    private View mNewMessageRed;
    private View mNoNetworkLayout;
    /**
     * Screen height in pixels, read in onCreateView; the scroll listener shows the to-top button
     * once scrollY reaches three fifths of it.
     */
    private int mHeight;
    private static final int MESSAGE_CODE_SHOW_RED = 108;
    private NestedScrollView mScrollView;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    // Shows the unread-message indicator when asked to
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only a message whose what equals MESSAGE_CODE_SHOW_RED changes anything, and only
            // while the indicator is GONE; an INVISIBLE indicator is left as it is.
            if (msg.what > 0 && msg.what == MESSAGE_CODE_SHOW_RED && mNewMessageRed.getVisibility() == View.GONE) {
                mNewMessageRed.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Working state for addCart's flying-ball animation: each frame, getPosTan writes the x and y
     * of the current point along the measured path into mCurrentPosition.
     */
    private PathMeasure mPathMeasure;
    private float[] mCurrentPosition = new float[2];

    /**
     * Each action is the namespace plus a suffix, for example ACTION_SEARCH is
     * "io.almezo.discovery.search"; the handler of startIntent decides which screen each one
     * opens.
     */
    public static final String NAMESPACE = "io.almezo.discovery";
    public static final String ACTION_AD = NAMESPACE + ".ad";
    public static final String ACTION_ACTIVITY_AD = NAMESPACE + ".activityAd";
    public static final String ACTION_PRODUCT = NAMESPACE + ".product";
    public static final String ACTION_SHOP = NAMESPACE + ".shop";
    public static final String ACTION_UPDATE_BASKET = NAMESPACE + ".updateBasket";
    public static final String ACTION_LOGIN = NAMESPACE + ".login";
    public static final String ACTION_GO_PERSON = NAMESPACE + ".goPerson";
    public static final String ACTION_ANIMATION = NAMESPACE + ".animation";
    public static final String ACTION_SEARCH = NAMESPACE + ".search";
    public static final String ACTION_HELP = NAMESPACE + ".help";
    public static final String ACTION_JIESUAN = NAMESPACE + ".jiesuan";
    public static final String ACTION_MY_REDPACKET = NAMESPACE + ".myRedpacket";
    public static final String ACTION_MY_PRODUCTTICKET = NAMESPACE + ".myProductTicket";
    public static final String ACTION_SELECT_PROVINCE = NAMESPACE + ".selectProvince";
    /**
     * Intent extra keys; within this class, onProductClick puts ARG_PRODUCT_ID.
     */
    public final static String ARG_CHANNEL_ID = "ChannelID";
    public final static String ARG_PRODUCT_ID ="ProductID";
    public final static String ARG_TITLE = "Title";
    public final static String ARG_KEYWORD = "Keyword";
    public final static String ARG_IS_BAG = "IsBag";
    public final static String ARG_SECTION_ID = "SectionID";
    public final static String ARG_PLACE = "Place";
    public final static String ARG_HISCITY_JSON = "HisCityJson";


    private LinearLayoutManager mLayoutManager;
    public static final String TAG = "DiscoveryNewFragment";

    /**
     * An empty Bundle is set so that getArguments never returns null for this fragment.
     */
    public static DiscoveryNewFragment newInstance() {
        DiscoveryNewFragment fragment = new DiscoveryNewFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Permissions are requested first, then the lists are emptied before the adapters wrap
        // them. The pause timestamp is written at creation so the first onResume sees a gap of
        // almost zero and skips its 30-minute reload.
        super.onCreate(savedInstanceState);
        getPermission();
        Ads.clear();
        Tags.clear();
        mAdapter = new AdAdapter(getActivity(), Ads);
        mTagAdapter = new TagAdapter(getActivity(),Tags);
        // The "QM" preferences file holds ON_PAUSE_TIME, which onCreate, onResume and onPause all
        // read or write through the shared editor.
        sp = getActivity().getSharedPreferences("QM", Context.MODE_PRIVATE);
        Long time = new Date().getTime();
        editor = sp.edit();
        editor.putLong(AppState.ON_PAUSE_TIME, time );
        editor.commit();
        // Location is requested every 2000 ms with a minimum distance of 0; onLocationChanged
        // removes the updates after its first handled result.
        if (mAMapLocManager == null) {
            mAMapLocManager = LocationManagerProxy.getInstance(getActivity());
        }
        //此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
        //注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用removeUpdates()方法来取消定位请求
        mAMapLocManager.requestLocationData(
                LocationProviderProxy.AMapNetwork, 2000, 0, this);
    }

    /**
     * A null product is ignored; otherwise its apiID goes out as the ARG_PRODUCT_ID extra of an
     * ACTION_PRODUCT intent.
     */
    private void onProductClick(Product item) {
        if (item == null)
            return;
        Intent intentProduct = new Intent(ACTION_PRODUCT);
        intentProduct.putExtra(ARG_PRODUCT_ID, item.apiID);
        startIntent(intentProduct);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Only system settings are fetched here. Ads and tags arrive later through getData, which
        // is triggered by the province lookup, by a refresh or by onResume.
        final View rootView = inflater.inflate(R.layout.fragment_discovery_new, container, false);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        mHeight = display.getHeight();
        bindViews(rootView);
        attachEventListeners();
        getSysSet();
        return rootView;
    }

    /**
     * Copies the server settings into static AppState fields that other screens read; a null reply
     * or a failure leaves the previous values in place.
     */
    private void getSysSet() {
        AlmezoVolleyClient.with(this).getSysSet(new AlmezoApiHandler<SysSet>() {
            @Override
            public void onSuccess(int statusCode, final SysSet sysSet) {
                if (sysSet != null){
                    AppState.ServicePhone = sysSet.serverTelephone;
                    AppState.InviteTitle = sysSet.inviteTitle;
                    AppState.UserWithdraw = sysSet.userWithdraw;
                    // The comma-separated service string becomes an array, so "a,b,c" gives three
                    // entries.
                    AppState.ProductServiceStr = sysSet.service.split(",");
                    AppState.RechargePrompt = sysSet.rechargePrompt;
                    AppState.InvitePicture = sysSet.invitePicture;
                    AppState.QR_NAME = sysSet.qrName;
                    AppState.INVITE_NAME = sysSet.inviteName;
                    AppState.COMPOSE_NUM = sysSet.composeNum;
                    AppState.TAG_BACKGROUND = sysSet.backgroundPicture;
                    AppState.TAG_PICTURE = sysSet.tagPicture;
                    // getTags reads AppState.TAG_PICTURE when it builds the synthetic first tag.
                    // If the tags arrived before this reply, index 0 is patched here, so the first
                    // tag gets its picture whichever reply comes first.
                    if(Tags !=null && Tags.size()>0 ){
                        Tags.get(0).picture = sysSet.tagPicture;
                        mTagAdapter.notifyItemChanged(0);
                    }
                    Glide.with(DiscoveryNewFragment.this.getContext())
                            .load(sysSet.backgroundPicture)
                            .into(mTagBackground);
                }

            }

            @Override
            public void onFailure(int statusCode, String s) {

            }


        });
    }

    /**
     * Looks up every view and configures the lists. This must run before attachEventListeners,
     * which sets listeners on these same fields.
     */
    private void bindViews(View rootView) {
        mSearchField = rootView.findViewById(R.id.search_bar);
        mRefreshBtn = rootView.findViewById(R.id.action_refresh);
        mNoNetworkLayout = rootView.findViewById(R.id.no_network_layout);
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        mMessageButton = rootView.findViewById(R.id.message_btn);
        mScrollView = rootView.findViewById(R.id.scroll_view);
        mTab2 = rootView.findViewById(R.id.tab_2);
        mToTopBtn = rootView.findViewById(R.id.to_top_btn);
        mNewMessageRed = rootView.findViewById(R.id.message_unread_layout);
        mRl = rootView.findViewById(R.id.rl);
        mAdRecyclerView = rootView.findViewById(R.id.ad_list);
        mSelectCity = rootView.findViewById(R.id.select_city);
        mSelectCityName = (TextView) rootView .findViewById(R.id.select_city_name);
        mTagBackground = rootView.findViewById(R.id.tag_background);
        mTagRecyclerView = rootView.findViewById(R.id.tag_list);
        setupViews();
        FragmentManager fm = getChildFragmentManager();
        // Starts the embedded product list on the "-1" (all) tag. An existing list is reused when
        // the view is created again.
        mFragment = (ProductNewFragment) fm.findFragmentById(R.id.fg_container);
        if (mFragment == null) {
            FragmentTransaction tx = fm.beginTransaction();
            mFragment =ProductNewFragment.newInstance("-1");
            tx.add(R.id.fg_container,mFragment);
            tx.commit();
        }
    }

    /**
     * Set in bindViews; getData, the scroll listener and tag clicks all call into it, so they rely
     * on the view having been created first.
     */
    ProductNewFragment mFragment;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Nested scrolling is turned off on both lists so the outer NestedScrollView does all the
     * scrolling.
     */
    private void setupViews() {
        // improve performance
        mAdRecyclerView.setHasFixedSize(true);
        mAdRecyclerView.setNestedScrollingEnabled(false);

        // create the layout manager and apply it to the ad list
        mLayoutManager = new LinearLayoutManager(getActivity());
        mAdRecyclerView.setLayoutManager(mLayoutManager);
        mAdRecyclerView.setAdapter(mAdapter);
        DefaultItemAnimator mItemAnimator = new DefaultItemAnimator();
        mAdRecyclerView.setItemAnimator(mItemAnimator);

        //TagRecyclerView
        mTagRecyclerView.setHasFixedSize(true);
        mTagRecyclerView.setNestedScrollingEnabled(false);
        // Two columns, so the first tag plus up to three server tags fill at most two rows.
        GridLayoutManager staggeredGridLayoutManager = new GridLayoutManager(getActivity(), 2);
        mTagRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mTagRecyclerView.setAdapter(mTagAdapter);
    }

    private void attachEventListeners() {

        mAdapter.setItemClickListener(this);
        mTagAdapter.setItemClickListener(this);
        // Pull-to-refresh reloads everything. The spinner is stopped by either getAds callback, or
        // at once by checkNetworkState when there is no network.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkNetworkState();
                getData();
            }
        });
        mSearchField.setOnClickListener(this);
        mRefreshBtn.setOnClickListener(this);
        mMessageButton.setOnClickListener(this);
        mToTopBtn.setOnClickListener(this);
        mSelectCity.setOnClickListener(this);
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The last child is the scroll content, so its bottom minus the viewport height
                // minus scrollY is the distance left to scroll. For example, a bottom of 3000, a
                // height of 1800 and a scrollY of 1050 leave 150, which is under 200 and triggers
                // the next page.
                View contentView = v.getChildAt(v.getChildCount() - 1);
                if ((contentView.getBottom() - (v.getHeight() + v.getScrollY())) < 200) {
                    //当滚动到下端之后的事件
                    if (!mFragment.mIsLoadingMore && !mFragment.mNoMoreItems) {
                        mFragment.getData(false);
                    }
                }
                // Integer arithmetic: with mHeight 1920 the threshold is 1920*3/5 = 1152 px.
                if (scrollY >= (mHeight * 3 / 5)) {
                    mToTopBtn.setVisibility(View.VISIBLE);
                } else {
                    mToTopBtn.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Collects only the location permissions not yet granted and asks for them together with
     * request code 1, which onRequestPermissionsResult matches.
     */
    private void getPermission() {
        List<String> permissionsList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (permissionsList.size() > 0) {
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Location restarts only if both permissions are now granted; otherwise the province is
        // still looked up with "0","0" coordinates so the city and data load anyway.
        if (requestCode == 1) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    ) {
                //init
                mAMapLocManager = LocationManagerProxy.getInstance(getActivity());
                //此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
                //注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用removeUpdates()方法来取消定位请求
                mAMapLocManager.requestLocationData(
                        LocationProviderProxy.AMapNetwork, 2000, 0, this);
            } else {
                getProvince("0","0");
            }
        }
    }

    /**
     * Only shows or hides the no-network layout and stops the refresh spinner when offline; it
     * does not stop the getData call that follows it in both callers.
     */
    private void checkNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean flag = false;
        if (cm.getActiveNetworkInfo() != null) {
            flag = cm.getActiveNetworkInfo().isAvailable();
        }
        if (flag) {
            if (mNoNetworkLayout.getVisibility() == View.VISIBLE) {
                mNoNetworkLayout.setVisibility(View.GONE);
            }
        } else {
            if (mNoNetworkLayout.getVisibility() == View.GONE) {
                mNoNetworkLayout.setVisibility(View.VISIBLE);
            }
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void onResume() {


        super.onResume();
        checkNetworkState();
        //umeng
        MobclickAgent.onResume(getActivity());
        // If nothing is stored, now is the default, so the difference is 0 and no reload happens.
        Long lastTime = sp.getLong(AppState.ON_PAUSE_TIME,new Date().getTime());
        Long newTime = new Date().getTime();
        Long diff = newTime- lastTime;
        // 1000*60*30 = 1,800,000 ms, that is 30 minutes since the last pause or reload. The
        // timestamp is rewritten only after a reload.
        if(diff>=(1000*60*30)){
            getData();
            editor.putLong(AppState.ON_PAUSE_TIME, newTime );
            editor.commit();
        }
        // The flag is cleared before reloading, so each request set elsewhere causes one reload;
        // if the 30-minute check also fired, getData runs twice.
        if(AppState.refreshHome){
            AppState.refreshHome = false;
            getData();
        }
        // Restores the city label from AppState, which getProvince fills, when the view is shown
        // again.
        if(!TextUtils.isEmpty(AppState.CityName))
            mSelectCityName.setText(AppState.CityName);
    }

    @Override
    public void onPause() {
        // Location updates are stopped and the manager destroyed and nulled on every pause; the
        // stored time is what onResume measures the time away against.
        if (mAMapLocManager != null) {
            mAMapLocManager.removeUpdates(this);
            mAMapLocManager.destroy();
        }
        editor.putLong(AppState.ON_PAUSE_TIME, new Date().getTime() );
        editor.commit();
        //umeng
        MobclickAgent.onPause(getActivity());
        mAMapLocManager = null;
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The user is fetched only when logged in. The product list restarts from its first page, and
     * the four requests run on their own with no fixed order of replies.
     */
    private void getData() {
        if(AppState.IsLoggedIn)
            getUser();
        mFragment.getData(true);
        getAds();
        getSysSet();
        getTags();
    }

    private void getTags() {
        AlmezoVolleyClient.with(this).getTags(new AlmezoApiHandler<TagList>() {
            @Override
            public void onSuccess(int statusCode, final TagList tagList) {
               if(tagList!=null){
                   Tags.clear();
                   // A synthetic first tag with apiId "-1" matches the id the product list starts
                   // on, so selecting it shows all products.
                   Tag all = new Tag();
                   all.name = "全部";
                   all.apiId = "-1";
                   all.picture = AppState.TAG_PICTURE;
                   Tags.add(all);
                   // At most the first three server tags are kept: 5 items give subList(0, 3) and
                   // four entries in total, while 2 items give three entries.
                   Tags.addAll(tagList.items.subList(0, tagList.items.size() >3? 3 : tagList.items.size()));
                   mTagAdapter.notifyDataSetChanged();
               }
            }

            @Override
            public void onFailure(int statusCode, String s) {

            }


        });
    }

    private void getUser() {
        AlmezoVolleyClient.with(this).getUserFull(new AlmezoApiHandler<User>() {
            @Override
            public void onSuccess(int statusCode, final User user) {
                // The fetched user replaces the in-memory AppState.User and is also persisted
                // through DataStore.
                AppState.User = user;
                DataStore.from(DiscoveryNewFragment.this).StoreUser(user);
            }

            @Override
            public void onFailure(int statusCode, String s) {

            }


        });
    }

    /**
     * The list is cleared again on success so that it holds only the latest reply. Both callbacks
     * stop the refresh spinner, which is what ends a pull-to-refresh.
     */
    private void getAds() {
        Ads.clear();
        AlmezoVolleyClient.with(this).getAds(new AlmezoApiHandler<AdList>() {
            @Override
            public void onSuccess(int statusCode, final AdList list) {

                Ads.clear();
                Ads.addAll(list.items);
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String s) {
                mSwipeRefreshLayout.setRefreshing(false);
            }


        });
    }

    public void addCart(final View v, final Product item) {
        // The ball is a 78x78 px rounded image added to mRl at its top-left corner, so its
        // translation equals its position relative to mRl.
        final RoundedImageView goods = new RoundedImageView(getActivity());
        goods.setCornerRadius(1000);
        Glide.with(this.getContext())
                .load(R.drawable.ic_add_recommend)
                .skipMemoryCache(false)
                .into(goods);
        //小球的大小
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(78,78);
        mRl.addView(goods, params);
        // 设置小球的初始位置
        int[] parentLocation = new int[2];
        mRl.getLocationInWindow(parentLocation);
        //加入购物的动画
        int[] goodsLocation = new int[2];
        v.getLocationInWindow(goodsLocation);
        int[] cartLocation = new int[2];
        mTab2.getLocationInWindow(cartLocation);

        // Window coordinates become mRl-relative by subtracting mRl's position, then the ball is
        // centred by subtracting half its size, 39. For example, a view at window (100, 800) sized
        // 200x200 inside mRl at (0, 0) gives a start of (161, 861).
        float startX = goodsLocation[0] - parentLocation[0] + v.getWidth() / 2 - params.width/2;
        float startY = goodsLocation[1] - parentLocation[1] + v.getHeight() / 2  - params.height/2;
        //购物图标位置
        float toX = cartLocation[0] - parentLocation[0]+ mTab2.getWidth() / 2 - params.width/2;
        float toY = cartLocation[1] - parentLocation[1] + mTab2.getHeight() / 2 - params.height/2;

        Path path = new Path();
        path.moveTo(startX, startY);
        // A quadratic curve whose control point lies halfway across and 600 px above the start, so
        // the ball arcs upward before falling onto the cart tab.
        path.quadTo((startX + toX)*1/2, startY-600, toX, toY);
        Log.e("animation",(startX + toX)*1/2+","+startY/2+","+toX+","+toY);
        //为了知道路径的总长度
        mPathMeasure = new PathMeasure(path, false);

        // The animated value is a distance along the path, from 0 to its full length, spread
        // evenly over 800 ms by the linear interpolator.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(800);
        // 匀速线性插值器
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 当插值计算进行时，获取中间的每个值，
                // 这里这个值是中间过程中的曲线长度（下面根据这个值来得出中间点的坐标值）
                float value = (Float) animation.getAnimatedValue();
                // 获取当前点坐标封装到mCurrentPosition
                // boolean getPosTan(float distance, float[] pos, float[] tan) ：
                // 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
                // mCurrentPosition此时就是中间距离点的坐标值
                mPathMeasure.getPosTan(value, mCurrentPosition, null);
                // 移动的商品图片（动画图片）的坐标设置为该中间点的坐标
                goods.setTranslationX(mCurrentPosition[0]);
                goods.setTranslationY(mCurrentPosition[1]);
            }
        });
        valueAnimator.start();

        // 小球运行完成之后，应该通知购物车更新商品数量，消失小球
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the ball lands, ACTION_ANIMATION is sent and the temporary view is removed
                // from mRl.
                Intent intent = new Intent(ACTION_ANIMATION);
                startIntent(intent);
                mRl.removeView(goods);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The checks are independent ifs, compared by view id except for the search field, which
        // is compared by reference.
        if (v.getId() == mRefreshBtn.getId()) {
            checkNetworkState();
            getData();
        }
        if (v.getId() == mToTopBtn.getId()) {
            mScrollView.fullScroll(View.FOCUS_UP);
        }
        if (v == mSearchField) {
            Intent i = new Intent(ACTION_SEARCH);
            startIntent(i);
        }
        if (v.getId() == R.id.message_btn) {
            Intent intentProduct = new Intent(ACTION_HELP);
            startIntent(intentProduct);
        }
        if (v.getId() == R.id.select_city) {
            Intent intentProduct = new Intent(ACTION_SELECT_PROVINCE);
            startIntent(intentProduct);

        }

    }

    /**
     * Sends ACTION_UPDATE_BASKET through startIntent.
     */
    public void updateTabbar() {
        Intent intentLogin = new Intent(ACTION_UPDATE_BASKET);
        startIntent(intentLogin);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ad clicks record the analytics event and then send the ad's type and URL with
        // ACTION_ACTIVITY_AD.
        if(view.getId() == R.id.ad_item) {
            MobclickAgent.onEvent(getActivity(), "hdy");
            Ad item = Ads.get(position);
            if (item == null)
                return;
            Intent intentNews = new Intent(ACTION_ACTIVITY_AD);
            intentNews.putExtra("AdType", item.adType);
            intentNews.putExtra("AdUrl", item.url);
            startIntent(intentNews);
        } else if(view.getId() == R.id.tag_item) {
            Tag item = Tags.get(position);
            if (item == null)
                return;
            // Tag clicks switch the embedded product list to that tag's apiId, for example "-1"
            // for the first tag.
            mFragment.changeApiId(item.apiId);
        }
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public boolean shouldShowTabBar() {
        return true;
    }

    @Override
    public String getTitle() {
        return "";
    }
    /**
     * Created in onCreate or after permissions are granted; onPause destroys it and sets it to
     * null.
     */
    private LocationManagerProxy mAMapLocManager;

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Log.e("onLocationChanged","Changed");
        if (amapLocation != null) {
            Log.i(TAG, "AMap Loc: " + amapLocation + "," + amapLocation.getAddress());
        }
        // A fix counts only with error code 0 and a positive latitude and longitude. A
        // non-positive coordinate returns before removeUpdates, so the next 2000 ms update gets
        // another chance.
        if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
            if (amapLocation.getLatitude() <= 0 || amapLocation.getLongitude() <= 0 ){
                return;
            }
            Log.i(TAG, "Location: " + amapLocation);
            getProvince(amapLocation.getLatitude()+"",amapLocation.getLongitude()+"");
        } else {
            Log.i(TAG, "AMap Loc: " + (amapLocation == null ? null : amapLocation.getAMapException().getErrorMessage()));
            // A null result or an error still resolves a province, using "0","0".
            getProvince("0","0");
        }
        // Updates stop after a handled result, so normally one province lookup follows each start
        // of location.
        mAMapLocManager.removeUpdates(this);
    }

    /**
     * Coordinates are sent as strings, and "0","0" stands for an unknown position. On success the
     * city label, AppState.MarketProvinceID and CityName are set before getData, so the reloaded
     * data use the new province. A failure changes nothing.
     */
    private void getProvince(String latitude, String longitude) {
        if(latitude==null ||longitude==null){
            return;
        }
        AlmezoVolleyClient.with(this).getProvince(latitude,longitude,new AlmezoApiHandler<MarketProvince>() {
            @Override
            public void onSuccess(int statusCode, final MarketProvince province) {
                mSelectCityName.setText(province.info);
                AppState.MarketProvinceID = province.provinceId;
                AppState.CityName = province.info;
                getData();
            }

            @Override
            public void onFailure(int statusCode, String s) {

            }


        });
    }
}
