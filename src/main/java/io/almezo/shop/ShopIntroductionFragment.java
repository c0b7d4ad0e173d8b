/*
 * Shows one shop's banner image, name and description, and opens an image viewer when the image is
 * tapped. onCreate reads the shop id saved by newInstance, and onCreateView binds the three views
 * and then calls updataView, whose request callbacks fill them. The success callback also stores
 * the banner URL in mShopLogoUrl, which onClick reads; until it is set, taps on the image do
 * nothing.
 */
package io.almezo.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.models.Shop;

import java.util.ArrayList;

/**
 * Fragment for Shop 页面组件 -> 店铺介绍
 */
public class ShopIntroductionFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "ShopIntroductionFragment";

    private ImageView mShopLogo;
    private TextView mShopName;
    private TextView mShopIntroduction;

    private String mShopID;
    private String mShopLogoUrl;

    public ShopIntroductionFragment() {
        // Required empty public constructor
    }

    public static ShopIntroductionFragment newInstance(String shopId) {
        ShopIntroductionFragment fragment = new ShopIntroductionFragment();
        Bundle args = new Bundle();
        args.putString("shopID", shopId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getTitle() {
        return "店铺简介";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Precondition: the fragment was built by newInstance, so the arguments hold the id under
        // the same "shopID" key.
        this.mShopID = getArguments().getString("shopID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introduction, container, false);

        this.mShopLogo = view.findViewById(R.id.shop_logo);
        this.mShopName = view.findViewById(R.id.shop_name);
        this.mShopIntroduction = view.findViewById(R.id.shop_introduction);
        this.mShopLogo.setOnClickListener(this);

        // Runs after the views are bound, because the response callbacks write into all three view
        // fields.
        updataView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void updataView() {
        AlmezoVolleyClient.with(this).getShop(mShopID, new AlmezoApiHandler<Shop>() {
            @Override
            public void onSuccess(int statusCode, Shop shop) {
                if (shop.banner != null) {
                    // The thumbnail URL gets the AppState small-picture suffix, while mShopLogoUrl
                    // keeps the bare banner URL for the viewer; for a banner "a.jpg" the view
                    // loads "a.jpg" followed by that suffix.
                    String bannerURL = shop.banner + AppState.PICTURE_SMALL;
                    // Both memory and disk caching are off, so every load fetches the image again.
                    Glide.with(getActivity())
                            .load(bannerURL)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(mShopLogo);
                    mShopLogoUrl = shop.banner;
                } else {
                    // Without a banner the gray placeholder is shown and mShopLogoUrl stays null,
                    // so the image tap stays inert.
                    mShopLogo.setImageResource(R.drawable.qm_logo_gray);
                }

                mShopName.setText(shop.name);

                mShopIntroduction.setText(shop.description);
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // The fragment may already be detached when the request fails, and the toast needs
                // an activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "店铺信息加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mShopLogo.getId()) {
            if (mShopLogoUrl == null) {
                return ;
            }

            // The viewer receives a list and a start index; a one-item list with index 0 shows
            // just the banner.
            ArrayList<String> items = new ArrayList<>();
            items.add(mShopLogoUrl);
            Intent intent = new Intent("io.almezo.shop.image.show");
            intent.putStringArrayListExtra("UrlList", items);
            intent.putExtra("Index", 0);
            startIntent(intent);
        }
    }
}
