// Stands for TxVideoPlayerController (com.xiao.nicevideoplayer): the controls laid over a NiceVideoPlayer,
// showing the title, the play state, and play/pause and full-screen buttons.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Offers only text labels for title, state message, play/pause and full screen, with no seek bar
 * or progress time, unlike the library's controller.
 */
public class TxVideoPlayerController extends FrameLayout {
    private final TextView title;
    private final TextView message;
    private final TextView play;
    private final TextView fullScreen;
    private NiceVideoPlayer player;

    public TxVideoPlayerController(Context context) {
        super(context);
        title = label(Gravity.TOP | Gravity.START);
        message = label(Gravity.CENTER);
        play = label(Gravity.BOTTOM | Gravity.START);
        fullScreen = label(Gravity.BOTTOM | Gravity.END);
        fullScreen.setText("全屏");
        play.setOnClickListener(v -> player.togglePlay());
        fullScreen.setOnClickListener(v -> {
            if (player.isFullScreen()) {
                player.exitFullScreen();
            } else {
                player.enterFullScreen();
            }
        });
    }

    private TextView label(int gravity) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    void setPlayer(NiceVideoPlayer player) {
        this.player = player;
    }

    void onStateChanged(int state) {
        play.setText(state == NiceVideoPlayer.STATE_PLAYING ? "暂停" : "播放");
        message.setText(state == NiceVideoPlayer.STATE_ERROR ? "播放出错"
                : state == NiceVideoPlayer.STATE_PREPARING ? "加载中..." : "");
    }

    void onFullScreenChanged(boolean full) {
        fullScreen.setText(full ? "退出全屏" : "全屏");
    }
}
