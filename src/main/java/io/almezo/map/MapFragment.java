/*
 * Map-mode fragment that serves as an AMap location source. activate starts AMap location updates,
 * and each fix is passed to the map's listener; the first fix also centres and zooms the camera.
 * onPause calls deactivate, which stops and destroys the location manager so the next activate
 * builds a new one. It also defines the action strings and extra keys that other fragments in this
 * package put on the intents they send through startIntent. GetData trims on-screen markers above
 * a cap, or else requests shops inside the visible region.
 */
package io.almezo.map;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.VisibleRegion;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.models.ShopList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 地图模式
 *
 */
public class MapFragment extends BaseFragment implements View.OnClickListener, LocationSource, AMapLocationListener {

    public static final String TAG = "MapFragment";
    /**
     * Each action is NAMESPACE plus a suffix; for example, ACTION_LOGIN is io.almezo.map.login.
     */
    public static final String NAMESPACE = "io.almezo.map";
    public static final String ARG_SHOP_ID = "ShopID";
    public static final String ARG_PRODUCT_ID = "ProductID";
    public static final String ACTION_SELF_SERVICE = NAMESPACE + ".selfService.";
    public static final String ACTION_SHOP_DETAIL = NAMESPACE + ".shop";
    public static final String ACTION_PRODUCT_DETAIL = NAMESPACE + ".product";
    public static final String ACTION_PHONE = NAMESPACE + ".phone";
    public static final String ACTION_LOGIN = NAMESPACE + ".login";
    public static final String ACTION_RECHARGE = NAMESPACE + ".recharge";
    public static final String ACTION_SET_TITLE = NAMESPACE + ".setTitle";
    public static final String ACTION_UPDATE_BASKET = NAMESPACE + ".update";
    public static final String ACTION_SEARCH = NAMESPACE + ".search";
    public static final String ACTION_SHARE = NAMESPACE + ".shareWeb";
    public static final String ACTION_BASKET = NAMESPACE + ".basket";

    /**
     * Cap on on-screen markers that GetData uses.
     */
    private static final int pageSize = 30;
    private static final int maxPageSize = 30;

    private AMap aMap;
    private UiSettings mUiSettings;
    private LocationManagerProxy mAMapLocationManager;
    private OnLocationChangedListener mLocationListener;
    private AMapLocation aLocation;
    /**
     * True until the first location fix has moved the camera.
     */
    private boolean isFirst = true;
    private double mCurrentLng;
    private double mCurrentLat;
    private Marker marker;
    private String CurrentShopID;
    private Marker currentMarker;

    public MapFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment MapFragment.
     */
    public static MapFragment newInstance() {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_activity_product_web, container, false);
        return rootView;
    }

    @Override
    public boolean shouldShowToolbar() {
        // The map screen hides the shared toolbar.
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Turns the scale bar on and the zoom and my-location buttons off, and registers this fragment
     * as the location source so the map calls activate and deactivate.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = this.aMap;
            mUiSettings = aMap.getUiSettings();
        }
        mUiSettings.setScaleControlsEnabled(true);
        mUiSettings.setZoomControlsEnabled(false);
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);
    }

    private void GetData() {
        //获取可视范围
        final Projection ps = aMap.getProjection();
        VisibleRegion vr = ps.getVisibleRegion();
        LatLng lanuch = vr.nearLeft;
        LatLng farRight = vr.farRight;

        List<Marker> lists = aMap.getMapScreenMarkers();
        // With more than 30 markers, the excess is removed from the front of the list: 35 markers
        // removes 5. This call then returns without requesting shops.
        if (lists.size() > maxPageSize) {
            List<Marker> olds = new ArrayList<Marker>();
            int _needRemoveSize = lists.size() - maxPageSize;
            Iterator<Marker> iter = lists.iterator();
            while (iter != null && iter.hasNext()) {
                olds.add(iter.next());
                if (--_needRemoveSize <= 0) {
                    break;
                }
            }
            //call gc
            System.gc();
            Marker m = null;
            for (Iterator<Marker> iter1 = olds.iterator(); iter1 != null && iter1.hasNext(); ) {
                m = iter1.next();
                m.remove();
            }
            olds.clear();
            lists.clear();
            return;
        }
        if (lists.size() > maxPageSize) return;

        // The corners are sent as strings: near-left latitude and longitude, then far-right
        // latitude and longitude.
        AlmezoVolleyClient.with(this).getMapShops(String.valueOf(lanuch.latitude), String.valueOf(lanuch.longitude), String.valueOf(farRight.latitude)
                , String.valueOf(farRight.longitude), new AlmezoApiHandler<ShopList>() {
                    @Override
                    public void onSuccess(int statusCode, ShopList result) {
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                    }
                });

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops location updates whenever the fragment leaves the foreground.
        deactivate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // The manager is built only once; a later activate only swaps the listener. Updates come
        // from the lbs provider at most every 20 000 ms or 10 m.
        mLocationListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
            Log.i(TAG, "REquest Data");
            mAMapLocationManager.requestLocationData("lbs", 20 * 1000, 10, this);
        }
    }

    @Override
    public void deactivate() {
        mLocationListener = null;
        // Nulling the manager lets the next activate create a fresh one.
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }


    @Override
    public void onLocationChanged(Location location) {

    }



    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Each fix is stored and passed to the map's listener when one is active. Only the first
        // fix moves the camera there and zooms to level 16.
        if (aMapLocation != null) {
            aLocation = aMapLocation;
            if (mLocationListener != null) {
                mLocationListener.onLocationChanged(aMapLocation);
            }
            if (isFirst) {
                isFirst = false;
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())));
                aMap.animateCamera(CameraUpdateFactory.zoomTo(16));
            }
        }
    }
}
