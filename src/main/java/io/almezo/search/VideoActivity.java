/*
 * Plays one video full screen from the URL passed in the "video" intent extra, using an ExoPlayer
 * that fetches the bytes through an OkHttp client from RetrofitHelper. An animated loading image
 * stays up until the first data transfer starts. The mute toggle keeps its state in the static
 * ProductDetailMediaPagerAdapter.volume, shared with the product media pager: zero means sound on,
 * and any other value means muted and holds the volume to restore. Playback pauses in onPause,
 * resumes in onResume only if it had been playing, and the player is released in onDestroy.
 */
package io.almezo.search;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import io.almezo.api.RetrofitHelper;
import io.almezo.common.util.ImmerBarUtils;
import io.almezo.search.adapter.ProductDetailMediaPagerAdapter;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;

public class VideoActivity extends FragmentActivity implements VideoListener {
    PlayerView playerView;
    SimpleExoPlayer player;
    ImageView volumeButton, loadingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this and the fullscreen
        // flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AutoSize.autoConvertDensityBaseOnHeight(this, AutoSizeConfig.getInstance().getDesignHeightInDp());
        ImmerBarUtils.into(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.shop_dialog_video);

        loadingView = findViewById(R.id.shop_loding);
        volumeButton = findViewById(R.id.shop_adapter_shop_yinliang);

        Glide.with(this)
                .load(R.drawable.shop_video_loading)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(loadingView);

        findViewById(R.id.video_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The volume button is not part of the player controller, so this listener shows and hides
        // it together with the controller.
        playerView = findViewById(R.id.product_detail_media_adapter_playercontrol);
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                volumeButton.setVisibility(visibility);
            }
        });

        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // Muting stores the player's current volume in the shared static and sets the
                    // player to 0. Unmuting restores that value and resets the static to 0. For
                    // example, 1.0 becomes muted with the static at 1.0, and the next tap restores
                    // 1.0.
                    if (ProductDetailMediaPagerAdapter.volume == 0) {
                        ProductDetailMediaPagerAdapter.volume = player.getVolume();
                        player.setVolume(0);
                        volumeButton.setImageResource(R.drawable.shop_product_video_wu);
                    } else {
                        player.setVolume(ProductDetailMediaPagerAdapter.volume);
                        ProductDetailMediaPagerAdapter.volume = 0;
                        volumeButton.setImageResource(R.drawable.shop_product_video_you);

                    }
                }
            }
        });

        player = new SimpleExoPlayer.Builder(this).build();
        player.addVideoListener(this);
        // A nonzero static means the user muted earlier, possibly in the product pager, so this
        // player starts silent. The stored volume is left in the static for the unmute tap.
        if (ProductDetailMediaPagerAdapter.volume != 0) {
            player.setVolume(0);
            volumeButton.setImageResource(R.drawable.shop_product_video_wu);
        } else {
            volumeButton.setImageResource(R.drawable.shop_product_video_you);
        }
        // Scales the video to fit inside the view while keeping its aspect ratio.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playerView.setPlayer(player);

        String userAgent = Util.getUserAgent(this, "My Application");
        // The OkHttp factory handles network URLs. DefaultDataSourceFactory wraps it so that local
        // and other URI schemes also resolve, and reports transfers to the listener below.
        OkHttpDataSourceFactory okHttpDataSourceFactory = new OkHttpDataSourceFactory(RetrofitHelper.getVideoClient(), userAgent);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, new TransferListener() {
            @Override
            public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {

            }

            @Override
            public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
                // The listener may be called off the main thread, so hiding the view is posted to
                // the UI thread. Later transfers just hide the already hidden view again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {

            }

            @Override
            public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {

            }
        }, okHttpDataSourceFactory);

        String video_url = getIntent().getStringExtra("video");
        // With no URL the player is never prepared, so nothing plays and the loading image stays
        // visible.
        if (!TextUtils.isEmpty(video_url)) {
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(video_url));
            player.prepare(videoSource);
            player.setPlayWhenReady(true);
        }

        // The last overlay view, the controller, is the topmost one. Its close button finishes the
        // activity.
        View[] views = {playerView.getOverlayFrameLayout(), playerView.findViewById(com.google.android.exoplayer2.ui.R.id.exo_controller)};
        if (views != null && views.length > 0) {
            // The controller is the last array entry, and its layout holds the close button.
            View view = views[views.length - 1];
            view.setZ(0);
            view.findViewById(R.id.shop_adapter_shop_product1_item_player_tc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onVideoSizeChanged(int i, int i1, int i2, float v) {

    }

    private boolean resumePlayback;

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // Storing whether playback was wanted keeps a video the user paused from restarting
            // when the activity comes back to the foreground.
            resumePlayback = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null && resumePlayback) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Releasing frees the player's decoders and network resources when the activity is
            // destroyed.
            player.release();
        }
    }
}
