/*
 * Plays one video in a NiceVideoPlayer, with the "title" and "rawId" extras that start() puts into
 * the launching intent. setupViews gives the player its source and a TxVideoPlayerController
 * carrying the title, then starts playback and the banner. onDestroy releases the player held by
 * NiceVideoPlayerManager, and back first leaves full screen.
 */
package com.calrezo.dzxc.asix.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.calrezo.dzxc.asix.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.zhima.yingshi.asix.R;

public class SimplePlayer extends BaseActivity {
    @BindView(R.id.video_player)
    NiceVideoPlayer videoPlayer;

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;

    @BindView(R.id.bannerView)
    ViewGroup bannerView;


    /**
     * rawId travels as a string and is handed unchanged to the player's setUp as the media source.
     */
    public static void start(Context context, String title, String rawId) {
        Intent intent = new Intent(context, SimplePlayer.class);
        intent.putExtra("title", title);
        intent.putExtra("rawId", rawId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_play;
    }

    @Override
    protected void init() {
        setupViews();
    }

    private void setupViews() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String rawId = intent.getStringExtra("rawId");

        // The same title appears in the top bar and in the player controller.
        topBar.setTitle(title);

        topBar.addLeftImageButton(R.mipmap.back_white_icon, R.id.top_bar_right_text).setOnClickListener(this::onBackClick);
        videoPlayer.setPlayerType(222);
        videoPlayer.setUp(rawId, null);
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle(title);
        videoPlayer.setController(controller);
        // Type, source and controller are all set before start() so playback begins fully
        // configured.
        videoPlayer.start();
        showBanner(bannerView, findViewById(R.id.bannerView2));
    }

    private void onBackClick(View v) {
        finish();
    }


    @Override
    protected void onDestroy() {
        // Releases the manager's current player before the base teardown runs.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        super.onDestroy();
    }

    @Override
    protected void onBackRequested() {
        // A back press while in full screen only exits full screen. Otherwise the default back
        // handling runs.
        if (videoPlayer != null && videoPlayer.isFullScreen()) {
            videoPlayer.exitFullScreen();
            return;
        }
        super.onBackRequested();
    }
}
