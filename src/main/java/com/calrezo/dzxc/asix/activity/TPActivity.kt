/*
 * Casts a picture list, a video or an audio item, chosen by the TYPE extra, through the app's
 * castManager, and offers play, pause and mute controls. init reads the extras, shows a loading
 * indicator and calls one cast method. Each cast method builds a MediaInfo, calls setMedia and
 * then startCast. The startCast success callback hides loading and sets connected, which
 * play/pause and the back dialog depend on. For pictures with a nonzero delay, each successful
 * cast advances currentIndex and posts slideshowTask, which casts again, so the pictures loop
 * until onDestroy removes the pending task.
 */
package com.calrezo.dzxc.asix.activity

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.calrezo.dzxc.asix.App
import com.calrezo.dzxc.asix.ViewIds
import com.calrezo.dzxc.asix.base.BaseActivity
import com.calrezo.dzxc.asix.entity.MediaModel
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.toupin.lib.screening.bean.MediaInfo
import com.toupin.lib.screening.listener.ControlCallback
import com.zhima.yingshi.asix.R
import org.fourthline.cling.model.action.ActionInvocation
import org.fourthline.cling.support.model.PositionInfo

/**
 * @func: 投屏界面
 */
class TPActivity : BaseActivity() {
    /**
     * Chooses the branch in init and is also passed to MediaInfo.setMediaType; with no TYPE extra
     * it stays 0 and init sets up nothing.
     */
    private var mediaType: Int = 0// 媒体类型 ：1 图片、2视频、3音频
    private var media: MediaModel? = null   //视频、音频
    /**
     * Filled only for pictures; an empty or missing list makes init return before any cast starts.
     */
    private var mediaList: ArrayList<MediaModel> = ArrayList<MediaModel>()
    /**
     * Index of the picture to cast next; the success callback in castSlideshow moves it forward,
     * wrapping from the last index to 0.
     */
    private var currentIndex = 0
    /**
     * Raw code from the AUTO_PLAY extra, turned into milliseconds by computeAutoPlayDelay.
     */
    private var autoPlayType: Int = 0
    /**
     * Example: autoPlayType 2 gives 5000, so each picture stays for 5 s; 0 means the first picture
     * is cast once and nothing is posted.
     */
    private var autoPlayDelay: Long = 0 //自动播放延时（如关闭播放则为0）
    /**
     * Set true by a successful startCast; the toggle methods flip it before sending pause or play
     * and do not change it on the command's result.
     */
    private var playing: Boolean = false
    /**
     * Video starts from the IS_MUTE extra; audio starts unmuted.
     */
    private var muted: Boolean = false
    /**
     * Becomes true on the first successful startCast and is never set back to false here; while
     * true, back asks for confirmation.
     */
    private var connected: Boolean = false
    // The pending switch to the next picture; removed when the screen is destroyed.
    private val slideshowTask = Runnable { restartSlideshow() }

    override fun getLayoutId(): Int {
        return R.layout.activity_tp
    }

    /**
     * The screen is kept on for the whole cast; an early return below leaves the page shown with
     * no loading and no cast.
     */
    override fun init() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        findViewById<QMUITopBarLayout>(ViewIds.topbar).addLeftBackImageButton().setOnClickListener(View.OnClickListener {
           onBackClick(it)
        })
        showBanner(
            findViewById<FrameLayout>(ViewIds.banner_container),
            findViewById<FrameLayout>(ViewIds.bottom_banner)
        )

        mediaType = intent.getIntExtra("TYPE", 0)

        when (mediaType) {
            1 -> {
                findViewById<QMUITopBarLayout>(ViewIds.topbar).setTitle("投图片")
                // The extra may be absent, so a null result falls back to an empty list.
                mediaList = intent.getParcelableArrayListExtra<MediaModel>("MODEL_LIST")
                    ?: ArrayList()        //获取图片列表
                if (mediaList.size == 0) {
                    return
                }
                autoPlayType = intent.getIntExtra("AUTO_PLAY", 0)
                showLoading("正在准备投屏")
                // Must run before castSlideshow, because its success callback reads autoPlayDelay
                // to decide whether to schedule the next picture.
                computeAutoPlayDelay()
                castSlideshow()
            }
            2 -> {
                findViewById<QMUITopBarLayout>(ViewIds.topbar).setTitle("投视频")
                // A missing MODEL returns from init before loading is shown, so no cast is
                // attempted.
                media = intent.getParcelableExtra<MediaModel>("MODEL") ?: return //获取视频
                muted = intent.getBooleanExtra("IS_MUTE", false) //是否静音
                showLoading("正在准备投屏")
                castVideo()
            }
            3 -> {
                findViewById<QMUITopBarLayout>(ViewIds.topbar).setTitle("投音频")
                media = intent.getParcelableExtra<MediaModel>("MODEL") ?: return //获取音频
                showLoading("正在准备投屏")
                castAudio()
            }
        }
    }

    /**
     * Sends the top bar back arrow through onBackPressed, the same route as the device back key.
     */
    private fun onBackClick(it: View?) {
        onBackPressed()
    }

    /**
     * While a cast is connected, back shows a dialog instead of leaving; confirming goes to
     * stopCasting, which closes the page only after stopCast succeeds.
     */
    override fun onBackRequested() {
        if(connected){
            val builder = QMUIDialog.MessageDialogBuilder(this)
            builder.setMessage("是否退出投屏？")
            builder
                .addAction("取消") { dialog, index ->
                    dismissDialog(dialog, index)
                }
                .addAction("确定") { dialog, index ->
                    stopCasting(dialog, index)
                }
                .show()
        }else{
            // Also finishes any open ImageTPActivity and VideoTPActivity before this page closes,
            // so back does not return to them.
            ActivityUtils.finishActivity(ImageTPActivity::class.java)
            ActivityUtils.finishActivity(VideoTPActivity::class.java)
            super.onBackRequested()
        }

    }

    /**
     * 投屏视频
     */
    private fun castVideo() {
        try {
            val clShowVideoView = findViewById<ConstraintLayout>(ViewIds.cl_video_controller)
            clShowVideoView.visibility = View.VISIBLE

            // media is non-null here because init returns before castVideo when MODEL is missing.
            val path = media!!.path
            Glide.with(mContext).load(path).into(findViewById<ImageView>(ViewIds.iv_cover))
            val mediaInfo = MediaInfo()
            if (!TextUtils.isEmpty(path)) {
                // The media id is the Base64 of the path's UTF-8 bytes with no line breaks, for
                // example path "a" gives "YQ=="; an empty path leaves both id and URL unset.
                val base64Str = Base64.encodeToString(path.toByteArray(), Base64.NO_WRAP)
                mediaInfo.setMediaId(base64Str)
                mediaInfo.setUrl(path)
            }
            mediaInfo.setName(media!!.name)
            mediaInfo.setMediaType(mediaType)

            App.getContext().castManager.setMedia(mediaInfo)
            App.getContext().castManager.startCast(object : ControlCallback {
                override fun onSuccess(service: ActionInvocation<*>?) {
                    hideLoading()
                    connected = true
                    playing = true

                    // The mute request is sent only after startCast succeeds, and its result is
                    // dropped through NoOpCallback.
                    if (muted) {
                        ToastUtils.showShort("已静音播放")
                        App.getContext().castManager.setMute(
                            muted,
                            NoOpCallback()
                        )
                    }

                    // 3s 后获取当前播放进度
                    findViewById<ImageView>(ViewIds.iv_play).postDelayed({
                        // The position is asked for once, 3 s after the cast starts, and is only
                        // logged.
                        App.getContext().castManager.getPositionInfo(object : ControlCallback {
                            override fun onFailure(service: ActionInvocation<*>?, errorCode: Int, errorMsg: String?) {}
                            override fun onReceived(device: ActionInvocation<*>?, vararg objects: Any?) {
                                // Only the first received argument is checked; it is logged when
                                // it is a PositionInfo and ignored otherwise.
                                if (objects.isNotEmpty() && objects[0] is PositionInfo) {
                                    val response = objects[0] as PositionInfo
                                    com.blankj.utilcode.util.LogUtils.i(response)
                                }
                            }
                            override fun onSuccess(service: ActionInvocation<*>?) {}
                        })
                    }, (3 * 1000).toLong())
                }

                // Any start failure closes the page after telling the user to retry.
                override fun onFailure(service: ActionInvocation<*>?, errorCode: Int, errorMsg: String?) {
                    ToastUtils.showShort("投屏错误，请重试")
                    finish()
                    hideLoading()
                }

                override fun onReceived(service: ActionInvocation<*>?, vararg arg: Any?) {
                    Log.i("8899", "onReceived: $arg")
                }
            })
            // 点击播放/暂停
            findViewById<ImageView>(ViewIds.iv_play).setOnClickListener(View.OnClickListener {
                // The listeners are attached at once, but togglePlayback ignores taps until the
                // cast has connected.
                togglePlayback(it)
            })
            // 点击静音/取消静音
            findViewById<ImageView>(ViewIds.iv_mute).setOnClickListener(View.OnClickListener {
                toggleMute(it)
            })
        } catch (ex: Exception) {

        }


    }

    /**
     * Flips playing and the icon first, then sends pause or play; every callback ignores its
     * result, so the flag and icon show only the last command sent.
     */
    private fun togglePlayback(it: View) {
        if (!connected) return
        if (playing) {
            playing = false
            findViewById<ImageView>(ViewIds.iv_play).setImageResource(R.mipmap.ic_play)
            App.getContext().castManager.pause(
                object : ControlCallback {
                    override fun onFailure(service: ActionInvocation<*>?, errorCode: Int, errorMsg: String?) {
                    }

                    override fun onReceived(device: ActionInvocation<*>?, vararg objects: Any?) {}

                    override fun onSuccess(service: ActionInvocation<*>?) {}
                })
        } else {
            playing = true
            findViewById<ImageView>(ViewIds.iv_play).setImageResource(R.mipmap.ic_pause)
            App.getContext().castManager.play(object : ControlCallback {
                override fun onFailure(service: ActionInvocation<*>?, errorCode: Int, errorMsg: String?) {
                }

                override fun onReceived(device: ActionInvocation<*>?, vararg objects: Any?) {}

                override fun onSuccess(service: ActionInvocation<*>?) {}
            })
        }
    }

    /**
     * Unlike togglePlayback there is no connected check, so a tap before the cast starts still
     * flips muted and sends setMute.
     */
    private fun toggleMute(it: View) {
        muted = !muted
        if (!muted) {
            ToastUtils.showShort("取消静音")
        } else {
            ToastUtils.showShort("已静音")
        }
        App.getContext().castManager.setMute(muted, object : ControlCallback {
            override fun onFailure(service: ActionInvocation<*>?, errorCode: Int, errorMsg: String?) {
            }

            override fun onReceived(device: ActionInvocation<*>?, vararg objects: Any?) {}

            override fun onSuccess(service: ActionInvocation<*>?) {}
        })
    }

    /**
     * Cancel only closes the dialog; the cast keeps running and the page stays open.
     */
    private fun dismissDialog(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }

    //停止投屏
    private fun stopCasting(dialog: QMUIDialog, index: Int) {
        // The dialog closes at once; the page and the ImageTPActivity and VideoTPActivity screens
        // close only in onSuccess, so on failure the user stays on this page.
        dialog.dismiss()
        App.getContext().castManager.stopCast(object : ControlCallback {
            //stop
            override fun onSuccess(service: ActionInvocation<*>?) {
                ActivityUtils.finishActivity(ImageTPActivity::class.java)
                ActivityUtils.finishActivity(VideoTPActivity::class.java)
                finish()
            }

            override fun onFailure(service: ActionInvocation<*>?, errorCode: Int, errorMsg: String?) {}
            override fun onReceived(device: ActionInvocation<*>?, vararg objects: Any?) {}
        })
    }

    /**
     * 投屏音频
     */
    private fun castAudio() {
        // Same steps as castVideo, except that the cover is a fixed icon, mute is never sent at
        // start and no position is requested.
        try {
            val clShowVideoView = findViewById<ConstraintLayout>(ViewIds.cl_video_controller)
            clShowVideoView.visibility = View.VISIBLE

            // Non-null because init returns before castAudio when MODEL is missing.
            val path = media!!.path

            findViewById<ImageView>(ViewIds.iv_cover).setImageResource(R.mipmap.ic_audio_icon_5)
            val mediaInfo = MediaInfo()
            if (!TextUtils.isEmpty(path)) {
                val base64Str = Base64.encodeToString(path.toByteArray(), Base64.NO_WRAP)
                mediaInfo.setMediaId(base64Str)
                mediaInfo.setUrl(path)
            }
            mediaInfo.setName(media!!.name)
            mediaInfo.setMediaType(mediaType)

            App.getContext().castManager.setMedia(mediaInfo)
            App.getContext().castManager.startCast(object : ControlCallback {
                override fun onSuccess(service: ActionInvocation<*>?) {
                    hideLoading()
                    connected = true
                    playing = true
                }

                override fun onFailure(service: ActionInvocation<*>?, errorCode: Int, errorMsg: String?) {
                    ToastUtils.showShort("投屏错误，请重试")
                    finish()
                    hideLoading()
                }

                override fun onReceived(service: ActionInvocation<*>?, vararg arg: Any?) {
                    Log.i("8899", "onReceived: $arg")
                }
            })

            // 点击播放/暂停
            findViewById<ImageView>(ViewIds.iv_play).setOnClickListener(View.OnClickListener {
                toggleAudioPlayback(it)
            })
            // 点击静音/取消静音
            findViewById<ImageView>(ViewIds.iv_mute).setOnClickListener(View.OnClickListener {
                toggleAudioMute(it)
            })
        } catch (ex: Exception) {

        }


    }

    private fun toggleAudioPlayback(it: View) {
        // Same as togglePlayback: ignored until connected, and the flag and icon change before the
        // command's result is known.
        if (!connected) return
        if (playing) {
            playing = false
            findViewById<ImageView>(ViewIds.iv_play).setImageResource(R.mipmap.ic_play)
            App.getContext().castManager.pause(
                object : ControlCallback {
                    override fun onFailure(service: ActionInvocation<*>?, errorCode: Int, errorMsg: String?) {
                    }

                    override fun onReceived(device: ActionInvocation<*>?, vararg objects: Any?) {}

                    override fun onSuccess(service: ActionInvocation<*>?) {}
                }
            )
        } else {
            playing = true
            findViewById<ImageView>(ViewIds.iv_play).setImageResource(R.mipmap.ic_pause)
            App.getContext().castManager.play(object : ControlCallback {
                override fun onFailure(service: ActionInvocation<*>?, errorCode: Int, errorMsg: String?) {
                }

                override fun onReceived(device: ActionInvocation<*>?, vararg objects: Any?) {}

                override fun onSuccess(service: ActionInvocation<*>?) {}
            })
        }
    }

    private fun toggleAudioMute(it: View) {
        // Same as toggleMute: sent whether or not the cast has connected, with the result ignored.
        muted = !muted
        if (!muted) {
            ToastUtils.showShort("取消静音")
        } else {
            ToastUtils.showShort("已静音")
        }
        App.getContext().castManager.setMute(muted, object : ControlCallback {
            override fun onFailure(service: ActionInvocation<*>?, errorCode: Int, errorMsg: String?) {
            }

            override fun onReceived(device: ActionInvocation<*>?, vararg objects: Any?) {}

            override fun onSuccess(service: ActionInvocation<*>?) {}
        })
    }

    /**
     * 投屏图片（如无自动播放则和投单个图片无区别）
     */
    private fun castSlideshow() {
        // Casts mediaList[currentIndex] with its own setMedia and startCast; init calls it for the
        // first picture and slideshowTask calls it for each later one.
        try {
            val path = mediaList[currentIndex].path
            Glide.with(mContext).load(path).into(findViewById<ImageView>(ViewIds.iv_cover))
            val mediaInfo = MediaInfo()
            if (!TextUtils.isEmpty(path)) {
                val base64Str = Base64.encodeToString(path.toByteArray(), Base64.NO_WRAP)
                mediaInfo.setMediaId(base64Str)
                mediaInfo.setUrl(path)
            }
            mediaInfo.setName(mediaList[currentIndex].name)
            mediaInfo.setMediaType(mediaType)

            App.getContext().castManager.setMedia(mediaInfo)
            App.getContext().castManager.startCast(object : ControlCallback {
                override fun onSuccess(service: ActionInvocation<*>?) {
                    hideLoading()
                    connected = true
                    // Advancing the index here means the next slideshowTask run casts the
                    // following picture; example with 3 pictures: 0, 1, 2, then back to 0.
                    if (mediaType == 1 && autoPlayDelay > 0) {
                        currentIndex =
                            if (currentIndex == (mediaList.size - 1)) 0 else currentIndex + 1
                        // Posted on the top bar so onDestroy can remove it from the same view;
                        // each successful cast posts exactly one new task, which keeps the chain
                        // going.
                        findViewById<QMUITopBarLayout>(ViewIds.topbar).postDelayed(
                            slideshowTask, autoPlayDelay
                        )
                    }
                }

                // On failure no new task is posted, so the slideshow stops along with the page.
                override fun onFailure(service: ActionInvocation<*>?, errorCode: Int, errorMsg: String?) {
                    ToastUtils.showShort("投屏错误，请重试")
                    finish()
                    hideLoading()
                }

                override fun onReceived(service: ActionInvocation<*>?, vararg arg: Any?) {
                    Log.i("8899", "onReceived: $arg")
                }
            })
        } catch (ex: Exception) {

        }

    }

    override fun onDestroy() {
        // Removing the pending task stops a later castSlideshow from running after the page is
        // destroyed.
        findViewById<QMUITopBarLayout>(ViewIds.topbar).removeCallbacks(slideshowTask)
        super.onDestroy()
    }

    //投屏图片轮播
    private fun restartSlideshow() {
        // Target of slideshowTask; casts whatever picture currentIndex points to at the time it
        // runs.
        castSlideshow()
    }

    //自动播放间隔
    private fun computeAutoPlayDelay() {
        // Codes 1 to 5 map to 3, 5, 8, 10 and 15 seconds; any other code, including 0 from a
        // missing extra, gives 0 and turns the slideshow off.
        autoPlayDelay = when (autoPlayType) {
            1 -> 3000L
            2 -> 5000L
            3 -> 8000L
            4 -> 10000L
            5 -> 15000L
            else -> 0
        }
    }
}
