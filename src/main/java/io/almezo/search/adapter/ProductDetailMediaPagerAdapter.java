/*
 * Supplies the pages of a product media ViewPager: one square image per URL, a trailing "more"
 * page, and a single placeholder image when the list is empty. Display URLs get
 * AppState.PICTURE_MID appended, while the raw URLs go to the click delegate. When a video URL is
 * set, page 0 becomes a player page instead of an image. Tapping play builds one shared
 * SimpleExoPlayer that streams through an OkHttp client and starts muted. The adapter listens to
 * its own pager: leaving page 0 releases the player, and the owner must call setOnResume and
 * onDestroy.
 */
package io.almezo.search.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import io.almezo.api.RetrofitHelper;
import io.almezo.common.AppState;
import io.almezo.common.BannerPager;
import io.almezo.common.SquareImageView;
import io.almezo.search.R;
import io.almezo.search.VideoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The player, volume button, loading image and player view are fields set when the video page is
 * instantiated and read later by the page listener and lifecycle methods.
 */
public class ProductDetailMediaPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Display URLs, each with AppState.PICTURE_MID appended; they stay in the same order and have
     * the same length as mBigUrls.
     */
    private List<String> mUrls = new ArrayList<>();
    /**
     * Raw URLs, handed to the delegate when an image is tapped.
     */
    private List<String> mBigUrls = new ArrayList<>();

    /**
     * Set only through setUrlsAndDelegate; while it is null, image pages get no click listener.
     */
    private BannerPager.BannerPagerDelegate mDelegate;


    /**
     * The loading indicator of the video page. It is overwritten each time that page is built, and
     * the transfer listener hides it once data starts arriving.
     */
    ImageView imageView ;

    /**
     * The text and arrow views of the trailing page stay null until that page is instantiated.
     */
    public TextView mSlideText;
    public ImageView mArrowImage;
    private Activity mActivity;
    /**
     * Hidden while the video is shown and made visible again when the player is released on
     * another page.
     */
    private View numberView;
    /**
     * Registers this adapter as the pager's page listener, then fills both lists from listurls;
     * for example "a.jpg" becomes "a.jpg" followed by PICTURE_MID in mUrls. A null list throws
     * here.
     */
    public ProductDetailMediaPagerAdapter(List<String> listurls, Activity activity, ViewPager mViewPager, View numberView) {
        this.numberView = numberView;
        this.postion=0;
        mViewPager.addOnPageChangeListener(this);
            for (int i= 0;i<listurls.size();i++){
                mBigUrls.add(listurls.get(i));
            }
            for (int i=0;i<listurls.size();i++){
                mUrls.add(listurls.get(i)+ AppState.PICTURE_MID);
            }

        mActivity = activity;
    }

    /**
     * Adds one page for the trailing view, so 3 URLs give 4 pages: images at 0 to 2 and the "more"
     * page at 3. An empty list gives only the placeholder.
     */
    @Override
    public int getCount() {
        if (mUrls != null && mUrls.size() != 0)
            return mUrls.size() + 1;
        return 1;
    }

    /**
     * Replaces both lists and the delegate without notifying the pager. Until notifyDataSetChanged
     * is called, the page count and the pages already built stay stale.
     */
    public void setUrlsAndDelegate(List<String> listurls, BannerPager.BannerPagerDelegate delegate) {
        mDelegate = delegate;
        mBigUrls.clear();
        mUrls.clear();
        for (int i= 0;i<listurls.size();i++){
            mBigUrls.add(listurls.get(i));
        }
        for (int i=0;i<listurls.size();i++){
            mUrls.add(listurls.get(i)+ AppState.PICTURE_MID);
        }
    }
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page. That
     * includes the video page, which then reassigns the shared view fields.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Only removes the view; the player keeps running until onPageSelected or onDestroy releases
     * it.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Because getCount returns 1 for an empty list, this placeholder is the only page built in
        // that case.
        if (mUrls == null || mUrls.size() == 0) {
            SquareImageView imageView = new SquareImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(io.almezo.common.R.drawable.img_product_dft);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return imageView;
        }
        // Indexes below the URL count are media pages; the index equal to the count is the
        // trailing page.
        if (position < this.mUrls.size()){
            // Only the first page shows the video when a video url is set
            if (TextUtils.isEmpty(videoUrl) || position != 0){
                SquareImageView imageView = new SquareImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String url = this.mUrls.get(position);
                // With both the memory cache and the disk cache skipped, every rebuild of a page
                // fetches the image again.
                Glide.with(mActivity).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Whether the listener exists depends on the delegate at build time. It passes a
                // new copy of the raw URLs and this page's index.
                if (mDelegate != null) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mDelegate.ImageClicked(new ArrayList<>(mBigUrls), position);
                        }
                    });
                }
                return imageView;
            }else {
                    // The video page keeps its player view and volume button in fields, so
                    // onPageSelected and setOnResume can reach them later.
                    View view = View.inflate(mActivity, R.layout.product_detail_media_adapter_video, null);
                    ImageView img_view = view.findViewById(R.id.img_view);
                    ImageView img_url = view.findViewById(R.id.video_play_btn);
                    shop_adapter_shop_product1_item_player = view.findViewById(R.id.product_detail_media_adapter_playercontrol);
                    videoVolumeView = view.findViewById(R.id.video_volume);
                    // A non-zero volume means muted with the saved level. Starting at volume 1.0
                    // and muted, one tap restores 1.0 and sets volume to 0; the next tap saves 1.0
                    // again and mutes.
                    videoVolumeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (player!=null){
                                if (volume == 0) {
                                    volume = player.getVolume();
                                    player.setVolume(0);
                                    videoVolumeView.setImageResource(R.drawable.shop_product_video_wu);
                                } else {
                                    player.setVolume(volume);
                                    volume = 0;
                                    videoVolumeView.setImageResource(R.drawable.shop_product_video_you);
                                }
                            }
                        }
                    });
                    imageView = view.findViewById(R.id.shop_loding);
                    Glide.with(view.getContext()).load(R.drawable.product_video_loading).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
                    // The first display URL is shown as the poster behind the play button.
                    String url = this.mUrls.get(position);
                    Glide.with(mActivity).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(img_view);
                    // Shows the player and the loading indicator and hides numberView. startVideo
                    // does nothing if a player already exists.
                    img_url.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shop_adapter_shop_product1_item_player.setVisibility(View.VISIBLE);
                            numberView.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);


                            startVideo(shop_adapter_shop_product1_item_player);
                        }
                    });
                    // Keeps the volume button shown and hidden together with the player controls.
                    shop_adapter_shop_product1_item_player.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
                        @Override
                        public void onVisibilityChange(int visibility) {
                           videoVolumeView.setVisibility(visibility);
                        }
                    });
                    // The full-screen button is looked up in the last overlay view, the controller.
                    View[] adOverlayViews = {shop_adapter_shop_product1_item_player.getOverlayFrameLayout(), shop_adapter_shop_product1_item_player.findViewById(com.google.android.exoplayer2.ui.R.id.exo_controller)};
                    if (adOverlayViews!=null && adOverlayViews.length>0){
                        View view1 = adOverlayViews[adOverlayViews.length-1];
                        View full_screen_button = view1.findViewById(R.id.shop_adapter_shop_product1_item_player_qp);
                        // Pauses the current player without releasing it and opens VideoActivity
                        // with the URL in the "video" extra.
                        full_screen_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                player.setPlayWhenReady(false);
                                Intent intent = new Intent(mActivity,VideoActivity.class);
                                intent.putExtra("video",videoUrl);
                                mActivity.startActivity(intent);
                            }
                        });
                    }


                    container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    return view;
            }
        }else { View view = LayoutInflater.from(container.getContext()).inflate(io.almezo.common.R.layout.more_view, container, false);
            mSlideText = view.findViewById(io.almezo.common.R.id.slide_tv);
            mArrowImage = view.findViewById(io.almezo.common.R.id.arrow_iv);
            container.addView(view);
            return view;
        }
    }
    /**
     * While this is null or empty, page 0 is an ordinary image.
     */
    private String videoUrl;
    ImageView videoVolumeView;
    /**
     * Affects only pages built afterwards, so it has to be set before page 0 is instantiated, or
     * followed by a refresh.
     */
    public void setVideoUrl(String videoUrl){
        this.videoUrl = videoUrl;
        
    }

    /**
     * Null until play is tapped, and null again after leaving page 0.
     */
    private SimpleExoPlayer player;
    /**
     * Builds the player only once. Before muting, it saves the current volume into the static
     * field, which puts the mute toggle in its muted state. HTTP requests go through the client
     * from RetrofitHelper, and DefaultDataSourceFactory handles other URI schemes.
     */
    public void startVideo(PlayerView playerControl){
        if (player==null){
            player = new SimpleExoPlayer.Builder(mActivity).build();
            volume = player.getVolume();
            player.setVolume(0);
            playerControl.setPlayer(player);
            String user_agent = Util.getUserAgent(mActivity, "My Application");
            DataSource.Factory httpDataSourceFactory =
                    new OkHttpDataSourceFactory(
                            RetrofitHelper.getVideoClient(),
                            user_agent);

            DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(
                            mActivity.getApplicationContext(),
                            new TransferListener() {
                                @Override
                                public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                                    // Transfer callbacks do not arrive on the main thread, so the
                                    // indicator is hidden through runOnUiThread.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (imageView != null) {
                                                imageView.setVisibility(View.GONE);
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork,
                                                               int bytesTransferred) {
                                }

                                @Override
                                public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                                }

                                @Override
                                public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                                }
                            },
                            httpDataSourceFactory);

            // A progressive source plays a single media file from videoUrl.
            ProgressiveMediaSource videoSource =
                    new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse(videoUrl));
            player.prepare(videoSource);
            // Start the playback.
            player.setPlayWhenReady(true);
        }
    }
    /**
     * Releases the player but leaves the field set, so it is meant only for the owner's final
     * teardown.
     */
    public void onDestroy(){
        if (player!=null)
            player.release();
    }

    /**
     * Static, so the value is shared by every instance of this adapter.
     */
    public static float volume;
    private int postion = 0;
    private PlayerView shop_adapter_shop_product1_item_player;
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * On page 0 an existing player resumes. On any other page it is released and set to null, the
     * player view is hidden and the mute icon is reset. Going back to page 0 then needs another
     * tap on play, which builds a new, muted player.
     */
    @Override
    public void onPageSelected(int i) {
        postion = i;
        if (player!=null){
            if (i==0){
                player.setPlayWhenReady(true);
            }else {
                player.release();
                player = null;
                shop_adapter_shop_product1_item_player.setVisibility(View.GONE);
                numberView.setVisibility(View.VISIBLE);
                videoVolumeView.setImageResource(R.drawable.shop_product_video_wu);

            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Resumes playback. A muted state (volume non-zero) is muted again, and an audible state is
     * set to volume 1 rather than the level saved before.
     */
    public void setOnResume(){
        if (player!=null){
            player.setPlayWhenReady(true);

            if (volume !=0){
                player.setVolume(0);
                videoVolumeView.setImageResource(R.drawable.shop_product_video_wu);
            }else {
                player.setVolume(1);
                videoVolumeView.setImageResource(R.drawable.shop_product_video_you);
            }

        }
    }
}
