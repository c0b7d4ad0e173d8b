/*
 * Displays a market map image whose URL arrives through newInstance, loading it with Glide after
 * appending "?pictureType=Source"; with no URL it shows a retry hint instead.
 */
package io.almezo.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.common.BaseFragment;

public class MarketMapFragment extends BaseFragment {

    public static final String TAG = "MarketMapFragment";
    private ImageView MapIv;
    private TextView mHintTv;
    private String mMapUrl;

    public static MarketMapFragment newInstance(String mapUrl) {
        MarketMapFragment fragment = new MarketMapFragment();
        Bundle args = new Bundle();
        args.putString("MapUrl",mapUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate and depends on the arguments set by newInstance.
        mMapUrl = getArguments().getString("MapUrl");
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTitle() {
        return "地图";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //设置有菜单
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_order_market_map, container, false);
        MapIv = rootView.findViewById(R.id.map_iv);
        mHintTv = rootView.findViewById(R.id.hint_tv);
        Log.i("nb",mMapUrl+"?pictureType=Source");
        // A null or empty URL skips loading, leaving the image view blank behind the hint.
        if (!TextUtils.isEmpty(mMapUrl)) {
            // DiskCacheStrategy.ALL keeps the downloaded image on disk so reopening the map can
            // reuse it.
            Glide.with(getActivity())
                    .load(mMapUrl + "?pictureType=Source")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(MapIv);
        }else{
            mHintTv.setText("加载失败请重试.");
        }
        return rootView;
    }

}
