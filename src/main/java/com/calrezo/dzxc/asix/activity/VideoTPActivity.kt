/*
 * Plays the first selected video in a loop and lets the user trim it, mute it and lay image or
 * text stickers over it, then opens TPActivity with TYPE 2 and the mute flag. The top bar's "投屏"
 * button runs processVideo. If there are no stickers and the crop bar is untouched, the original
 * model goes straight on. Otherwise an EpVideo is built and clipped with the crop bar's
 * millisecond values; when stickers exist, it also gets a PNG of the sticker layer, scaled to the
 * video size, drawn over the whole frame. exportTrimmedVideo runs EpEditor into the app's video
 * folder and handles the result on the UI thread. mediaPlayer is set only once the VideoView is
 * prepared, so muting and resuming do nothing before then.
 */
package com.calrezo.dzxc.asix.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.MediaPlayer
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import VideoHandle.EpDraw
import VideoHandle.EpEditor
import VideoHandle.EpVideo
import VideoHandle.OnEditorListener
import com.blankj.utilcode.util.ToastUtils
import com.calrezo.dzxc.asix.App
import com.calrezo.dzxc.asix.ViewIds
import com.calrezo.dzxc.asix.adapter.ColorAdapter
import com.calrezo.dzxc.asix.adapter.WatermarkAdapter
import com.calrezo.dzxc.asix.base.BaseActivity
import com.calrezo.dzxc.asix.entity.MediaModel
import com.calrezo.dzxc.asix.util.FileUtils
import com.calrezo.dzxc.asix.util.NumberUtils
import com.calrezo.dzxc.asix.util.ThisUtils
import com.calrezo.dzxc.asix.view.VideoCropSeekBar
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.stickers.StickerHelper
import com.zero.magicshow.stickers.StickerView
import com.zhima.yingshi.asix.R
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import org.jetbrains.anko.startActivity
import java.io.File
import java.io.FileOutputStream

class VideoTPActivity : BaseActivity() {

    /**
     * Set in init from the first entry of MODEL_LIST. When that list is empty, init returns before
     * any code that reads this field runs.
     */
    private lateinit var model: MediaModel
    /**
     * Comes from the VideoView's prepared callback and stays null until then, so every
     * mediaPlayer?. call (pause, resume, mute) is skipped before preparation.
     */
    private var mediaPlayer: MediaPlayer? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_video_tp
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).apply {
            setTitle("视频投屏")
            addLeftBackImageButton().setOnClickListener {
                finish()
            }

            addRightTextButton("投屏", R.id.top_bar_right_image).setOnClickListener {
                //开始编辑视频
                processVideo()
            }
        }

        // A missing extra becomes an empty list, so it takes the same early-finish path as an
        // empty selection. The return stops setupCropBar and the other setup, which read model,
        // from running.
        val modelList = intent.getParcelableArrayListExtra<MediaModel>("MODEL_LIST")
            ?: ArrayList()
        if (modelList.size == 0) {
            ToastUtils.showShort("请选择视频")
            finish()
            return
        }
        // Only the first entry is edited; any further entries in the list are ignored.
        model = modelList[0]

        //加载视频
        findViewById<VideoView>(ViewIds.video_view).also { vv ->
            vv.setVideoPath(model.path)
            vv.start()
            // start() is called before preparation, and the listener starts again once the player
            // exists. Looping makes the preview restart at its end.
            vv.setOnPreparedListener {
                mediaPlayer = it
                mediaPlayer?.start()
                mediaPlayer?.setLooping(true)
            }
        }

        findViewById<ImageView>(ViewIds.iv_play).setOnClickListener {
            //播放/暂停
            findViewById<VideoView>(ViewIds.video_view).apply {
                // The icon shows the action the next tap will take: the play icon while paused,
                // the pause icon while playing.
                if (isPlaying) {
                    pause()
                    findViewById<ImageView>(ViewIds.iv_play).setImageResource(R.mipmap.ic_play)
                } else {
                    start()
                    findViewById<ImageView>(ViewIds.iv_play).setImageResource(R.mipmap.ic_pause)
                }
            }
        }
        // This only shows or hides the bar. processVideo reads the bar's slide values whether it
        // is visible or not.
        findViewById<ImageView>(ViewIds.iv_crop).setOnClickListener {
            //裁剪
            findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar).also { bar ->
                bar.visibility = if (bar.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }

        findViewById<ImageView>(ViewIds.iv_watermark).setOnClickListener {
            //水印
            slideUp(findViewById<ConstraintLayout>(ViewIds.rl_watermark))
        }

        findViewById<ImageView>(ViewIds.iv_text).setOnClickListener {
            //文字
            slideUp(findViewById<ConstraintLayout>(ViewIds.rl_text))
        }

        // Muting only changes the preview's volume. The view's isSelected flag is what later goes
        // to TPActivity as IS_MUTE. A tap before the player is prepared does nothing and shows no
        // toast.
        findViewById<ImageView>(ViewIds.iv_mute).setOnClickListener {
            //静音
            mediaPlayer?.let { mp ->
                if (findViewById<ImageView>(ViewIds.iv_mute).isSelected) {
                    ToastUtils.showShort("取消静音")
                    mp.setVolume(1f, 1f)
                    findViewById<ImageView>(ViewIds.iv_mute).isSelected = false
                } else {
                    ToastUtils.showShort("已静音")
                    mp.setVolume(0f, 0f)
                    findViewById<ImageView>(ViewIds.iv_mute).isSelected = true
                }
            }
        }

        //裁剪
        setupCropBar()

        //水印
        setupWatermarkPanel()

        //文字
        setupTextEditor()

        showBanner(
            findViewById<FrameLayout>(ViewIds.fl_banner),
            findViewById<ViewGroup>(R.id.bannerView2)
        )

    }

    /**
     * Text typed in et_text is mirrored into the tv_text preview, and the color grid and alpha bar
     * style that preview. Confirm then copies the preview's color, typeface and alpha into a new
     * text sticker, so the preview is the single source of the sticker's look.
     */
    private fun setupTextEditor() {
        //文字
        findViewById<QMUIAlphaImageButton>(ViewIds.ib_text_close).setOnClickListener {
            QMUIKeyboardHelper.hideKeyboard(findViewById<EditText>(ViewIds.et_text))
            slideDown(findViewById<ConstraintLayout>(ViewIds.rl_text))
        }

        findViewById<QMUIAlphaImageButton>(ViewIds.ib_text_confirm).setOnClickListener {
            val et = findViewById<EditText>(ViewIds.et_text)
            val text = et.text.toString()
            // Empty text shows the field's hint as a tip under the top bar and leaves the panel
            // open.
            if (text.isEmpty()) {
                showTip(findViewById<QMUITopBarLayout>(ViewIds.top_bar), et.hint.toString())
            } else {
                QMUIKeyboardHelper.hideKeyboard(et)
                slideDown(findViewById<ConstraintLayout>(ViewIds.rl_text))

                // Each confirm adds another sticker. The field is not cleared, so pressing confirm
                // again adds a duplicate.
                StickerHelper.addTextSticker(
                    findViewById<StickerView>(ViewIds.sticker_view), text, findViewById<TextView>(
                        ViewIds.tv_text
                    ).currentTextColor,
                    findViewById<TextView>(
                        ViewIds.tv_text
                    ).typeface,
                    findViewById<TextView>(ViewIds.tv_text).alpha
                )
            }
        }

        val colorAdapter = ColorAdapter()
        colorAdapter.setOnItemClickListener { _, _, position ->
            if (colorAdapter.select(position)) {
                findViewById<TextView>(
                    ViewIds.tv_text
                ).setTextColor(colorAdapter.getItem(position) as Int)
            }
        }
        findViewById<RecyclerView>(
            ViewIds.rv_color
        ).apply {
            // Ten colors per row.
            layoutManager = GridLayoutManager(mContext, 10)
            adapter = colorAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        findViewById<EditText>(ViewIds.et_text).addTextChangedListener(object :
            TextWatcher {
            // The whole current text is copied on every edit; s and the other two callbacks are
            // not used.
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(
                    ViewIds.tv_text
                ).text = findViewById<EditText>(ViewIds.et_text).text
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })

        findViewById<SeekBar>(ViewIds.sb_alpha).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is divided by 255 through NumberUtils.div, and the float result sets
                // both the label and tv_text's alpha, which confirm then copies into the text
                // sticker.
                val p = NumberUtils.div(
                    progress,
                    255,
                    1
                ).toFloat()
                findViewById<TextView>(ViewIds.tv_alpha).text =
                    "透明度:$p"
                findViewById<TextView>(ViewIds.tv_text).alpha = p
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?
            ) {

            }

        })
    }

    /**
     * Close and done both only slide the panel down. Stickers are added at once on each item tap,
     * so done commits nothing of its own.
     */
    private fun setupWatermarkPanel() {
        //水印
        findViewById<QMUIAlphaImageButton>(ViewIds.ib_watermark_close).setOnClickListener {
            slideDown(findViewById<ConstraintLayout>(ViewIds.rl_watermark))
        }

        findViewById<QMUIAlphaImageButton>(ViewIds.ib_watermark_done).setOnClickListener {
            slideDown(findViewById<ConstraintLayout>(ViewIds.rl_watermark))
        }

        val watermarkAdapter =
            WatermarkAdapter()
        // The tapped position indexes ThisUtils.getWatermark2(), so that list and the adapter's
        // items must stay in the same order. Each tap adds a new image sticker.
        watermarkAdapter.setOnItemClickListener { _, _, position ->
            StickerHelper.addImageSticker(
                findViewById<StickerView>(ViewIds.sticker_view),
                ThisUtils.getWatermark2()[position] as Int
            )
        }
        findViewById<RecyclerView>(ViewIds.rv_watermark)
            .apply {
                layoutManager = GridLayoutManager(this@VideoTPActivity, 5)
                adapter = watermarkAdapter
            }
    }

    /**
     * The bar is given the source URI and model.durationV as cropMaxInterval. processVideo
     * compares its right slide value against the VideoView duration in milliseconds.
     */
    private fun setupCropBar() {
        findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar).apply {
            videoUri = Uri.parse(model.path)
            cropMaxInterval = model.durationV
        }
    }

    private fun processVideo() {
        // The preview is paused and a loading dialog shown before either path. Every outcome then
        // calls hideLoading, and the failure paths resume playback.
        mediaPlayer?.pause()
        showLoading("正在处理视频")
        if (findViewById<StickerView>(
                ViewIds.sticker_view
            ).isNoneSticker()
        ) {
            val cropBar = findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar)
            // The crop counts as untouched when the left value is 0 or less and the right value is
            // within 10 of the video's duration. For example, with duration 30000, right 29995
            // gives a difference of 5 and skips editing, while right 29000 gives 1000 and clips.
            if (cropBar.leftSlideSecond <= 0 && Math.abs(cropBar.rightSlideSecond - findViewById<VideoView>(
                    ViewIds.video_view
                ).duration) <= 10
            ) {

                //未做任何编辑直接进行下一步
                hideLoading()
                // The original model is passed unchanged, so no file is written on this path.
                startActivity<TPActivity>(
                    "MODEL" to model,
                    "TYPE" to 2,
                    "IS_MUTE" to findViewById<ImageView>(ViewIds.iv_mute).isSelected
                )
            } else {
                //裁剪进行下一步
                val videoFilePath = model.path
                val editor = EpVideo(videoFilePath)

                // The slide values are in milliseconds, and editor.clip gets seconds. With left 2500
                // and right 8000, spacing is 2.5 and duration is 8.0 - 2.5 = 5.5.
                val spacing: Float = cropBar.leftSlideSecond / 1000.0f
                val duration: Float = (cropBar.rightSlideSecond / 1000.0f) - spacing
                editor.clip(spacing, duration)

                //开始编辑
                exportTrimmedVideo(editor)
            }

        } else {
            //水印/文字
            slideDown(findViewById<ConstraintLayout>(ViewIds.rl_watermark))
            // Both panels are slid down before the sticker layer is rendered to a bitmap.
            slideDown(findViewById<ConstraintLayout>(ViewIds.rl_text))

            //生成贴纸 on the UI thread, the only one that draws the sticker view
            saveStickerBitmap()
        }
    }

    private fun slideUp(v: View?) {
        QMUIViewHelper.slideIn(
            v, 200, null, true,
            com.qmuiteam.qmui.util.QMUIDirection.BOTTOM_TO_TOP
        )
    }

    private fun slideDown(v: View?) {
        QMUIViewHelper.slideOut(
            v, 200, null, true,
            com.qmuiteam.qmui.util.QMUIDirection.TOP_TO_BOTTOM
        )
    }

    /**
     * The view is locked while it is rendered, then scaled to the video's pixel size. For example,
     * a 1080x1080 view and a 1920x1080 video give scale factors of about 1.78 and 1.0. The PNG is
     * named by the current time in milliseconds and written to the app's image path. Any exception
     * unlocks the view and reports failure; the return there means file is always assigned before
     * the success call.
     */
    private fun saveStickerBitmap() {
        val file: File
        try {
            val stickerView = findViewById<StickerView>(ViewIds.sticker_view)
            stickerView.setLocked(true)
            val drawingCache = stickerView.createBitmap()
            val matrix = Matrix()
            // scale the sticker layer to the video's size
            matrix.postScale(
                model.width * 1.0f / drawingCache.width,
                model.height * 1.0f / drawingCache.height
            )
            val bitmap = Bitmap.createBitmap(
                drawingCache, 0, 0, drawingCache.width,
                drawingCache.height, matrix, true
            )
            val imgId =
                System.currentTimeMillis().toString() + ".png"
            file = File(App.getContext().getImagePath(), imgId)
            val fileOutputStream =
                FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
            fileOutputStream.flush()
            fileOutputStream.close()
            stickerView.setLocked(false)
        } catch (e: Exception) {
            findViewById<StickerView>(ViewIds.sticker_view).setLocked(false)
            // These calls start from the click handler on the UI thread, where runOnUiThread runs
            // the action at once.
            runOnUiThread { onStickerSaveFailed() }
            return
        }
        runOnUiThread { onStickerSaved(file) }
    }

    /**
     * The PNG is drawn at 0,0 with the video's own width and height, so it covers the whole frame
     * in the same coordinates it was scaled to. The crop test is the exact negation of
     * processVideo's untouched check, so stickers are exported untrimmed unless the bar was moved.
     */
    private fun onStickerSaved(stickerFile: File) {
        val videoFilePath = model.path
        val editor = EpVideo(videoFilePath)
        editor.addDraw(
            EpDraw(
                stickerFile.absolutePath,
                0,
                0,
                model.width.toFloat(),
                model.height.toFloat(),
                false
            )

        )

        val cropBar = findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar)
        if (cropBar.leftSlideSecond > 0 || Math.abs(cropBar.rightSlideSecond - findViewById<VideoView>(
                ViewIds.video_view
            ).duration) > 10
        ) {
            //添加剪切数据
            val spacing: Float = cropBar.leftSlideSecond / 1000.0f
            val duration: Float = (cropBar.rightSlideSecond / 1000.0f) - spacing
            editor.clip(spacing, duration)
        }

        //开始编辑
        exportTrimmedVideo(editor)
    }

    /**
     * Same recovery as a failed export: the dialog closes, a toast appears and the preview
     * resumes.
     */
    private fun onStickerSaveFailed() {
        hideLoading()
        ToastUtils.showShort("视频编辑失败")

        //继续播放视频
        mediaPlayer?.start()
    }

    private fun exportTrimmedVideo(editor: EpVideo) {
        // The output name comes from FileUtils.createFileName and is joined to the app's video
        // path with "/".
        val videoFileName = "video_" + FileUtils.createFileName() + ".mp4"
        val videoOutPath =
            App.getContext().getVideoPath() + "/" + videoFileName
        EpEditor.exec(
            editor, EpEditor.OutputOption(
                videoOutPath
            ), object :
                OnEditorListener {
                // The partly written output is deleted before failure is reported.
                override fun onFailure() {
                    FileUtils.deleteFile(videoOutPath)

                    // The listener's callbacks reach views only through runOnUiThread.
                    runOnUiThread { onExportFailed() }
                }

                override fun onSuccess() {
                    runOnUiThread { onExportSucceeded(videoFileName, videoOutPath) }
                }

                // Progress is ignored; the loading dialog shows no percentage.
                override fun onProgress(progress: Float) {

                }

                private fun onExportSucceeded(videoFileName: String, videoOutPath: String) {
                    hideLoading()

                    // The exported file goes to TPActivity in a new model; model keeps the original,
                    // so a later processVideo on this screen edits the original again.
                    val exported = MediaModel()
                    // Only name and path are set; every other field of exported keeps its default.
                    exported.name = videoFileName
                    exported.path = videoOutPath

                    startActivity<TPActivity>(
                        "MODEL" to exported, "TYPE" to 2,
                        "IS_MUTE" to findViewById<ImageView>(ViewIds.iv_mute).isSelected
                    )
                }

                // Mirrors onStickerSaveFailed, so both failure points leave the screen in the same
                // state.
                private fun onExportFailed() {
                    hideLoading()
                    ToastUtils.showShort("视频编辑失败")

                    //继续播放视频
                    mediaPlayer?.start()
                }
            })
    }
}
