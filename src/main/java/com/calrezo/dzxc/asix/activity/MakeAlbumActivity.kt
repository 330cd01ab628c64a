/*
 * Builds a slideshow video from still pictures: it previews the pictures as a looping movie and
 * records that movie to an MP4 file. Pictures come from the media picker or, when the intent
 * carries a "type" extra, from numbered card images already saved in the app's image folder. Every
 * change to the picture list or the transition goes through the shared items list and composition,
 * which are rebuilt into a PhotoMovie. That movie is then handed to the editor, whose prepare()
 * leads to start() through the prepared listener. Filter and transition choices come from two
 * horizontal panels that slide over the bottom toolbar, and saving records a fresh copy of the
 * current movie off screen.
 */
package com.calrezo.dzxc.asix.activity

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.calrezo.dzxc.asix.App
import com.calrezo.dzxc.asix.ViewIds
import com.calrezo.dzxc.asix.adapter.FilterAdapter
import com.calrezo.dzxc.asix.adapter.TurnAdapter
import com.calrezo.dzxc.asix.base.BaseActivity
import com.calrezo.dzxc.asix.entity.CardModel
import com.calrezo.dzxc.asix.entity.DzxcModel
import com.calrezo.dzxc.asix.entity.FilterModel
import com.calrezo.dzxc.asix.entity.MediaModel
import com.calrezo.dzxc.asix.entity.PickerMediaParameter
import com.calrezo.dzxc.asix.entity.PickerMediaResult
import com.calrezo.dzxc.asix.util.FileUtils
import com.calrezo.dzxc.asix.util.MediaLoader
import com.calrezo.dzxc.asix.util.PermissionUtils
import com.calrezo.dzxc.asix.view.PickerMediaContract
import com.hw.photomovie.PhotoMovie
import com.hw.photomovie.PhotoMovieFactory
import com.hw.photomovie.PhotoMoviePlayer
import com.hw.photomovie.model.PhotoData
import com.hw.photomovie.model.PhotoSource
import com.hw.photomovie.model.SimplePhotoData
import com.hw.photomovie.record.GLMovieRecorder
import com.hw.photomovie.render.GLSurfaceMovieRenderer
import com.hw.photomovie.render.GLTextureMovieRender
import com.hw.photomovie.render.GLTextureView
import com.hw.photomovie.timer.IMovieTimer
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zhima.yingshi.asix.R
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper
import java.io.File

class MakeAlbumActivity : BaseActivity(), IMovieTimer.MovieListener {

    /**
     * Player that drives the on-screen preview. It is created in initEditor, which must run before
     * anything calls refreshEditor, because refreshEditor dereferences it with !!.
     */
    private var editor: PhotoMoviePlayer? = null
    /**
     * Renderer bound to the GLTextureView. Filters are applied to it directly, and startRecording
     * wraps it so the recorded video uses the same filter.
     */
    private var renderer: GLSurfaceMovieRenderer? = null
    /**
     * Transition used whenever a movie is generated. It changes only through the transition panel,
     * after which restartAlbum rebuilds the preview.
     */
    private var transitionType = PhotoMovieFactory.PhotoMovieType.HORIZONTAL_TRANS
    private var pickerLauncher: ActivityResultLauncher<PickerMediaParameter>? = null
    /**
     * Set just before the picture picker launches, then read and cleared in onResume.
     */
    private var pickingMedia = false
    /**
     * Last picked audio path. It is kept so each rebuilt movie and each recording gets the same
     * music again.
     */
    private var musicPath: String? = null
    /**
     * Movie last given to the editor. It is null until refreshEditor runs once; restartAlbum and
     * startRecording reuse its photo source with !!.
     */
    private var composition: PhotoMovie<Any>? = null
    /**
     * Pictures of the album in play order. Picker results and card loading only append to this
     * list, and onDestroy clears it.
     */
    private val items = ArrayList<PhotoData>()


    /**
     * Card set chosen by the launching intent. It stays 0 without the extra, and then init
     * preloads no cards.
     */
    var type = 0
        private set

    override fun getLayoutId(): Int {
        return R.layout.activity_make_album
    }

    /**
     * The recording is posted to the top bar's queue, so it starts on a later pass of the main
     * looper, not inside this callback.
     */
    override fun onSaveRequested() {
        super.onSaveRequested()
        val activity = this
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).post(Runnable {
            startRecording(activity)
            Unit
        })
    }

    override fun onMovieStarted() {}

    override fun onMoviePaused() {}

    override fun onMovieUpdate(elapsed: Int) {}

    override fun onMovieResumed() {}

    override fun onMovieEnd() {}

    /**
     * Setup order matters: the result launcher has to be registered while the activity is being
     * created, and the editor has to exist before card loading can reach refreshEditor.
     */
    override fun init() {
        val topBarId = ViewIds.top_bar
        findViewById<QMUITopBarLayout>(topBarId).setTitle("电子相册制作").setTextColor(Color.WHITE)
        val activity = this
        findViewById<QMUITopBarLayout>(topBarId).addLeftBackImageButton().setOnClickListener(View.OnClickListener { view: View ->
            onBackClick(activity, view)
            Unit
        })

        val button: ImageButton = findViewById<QMUITopBarLayout>(topBarId).addRightImageButton(R.mipmap.ic_complete, R.id.top_bar_right_image)
        button.scaleType = ImageView.ScaleType.CENTER_INSIDE
        button.setOnClickListener(View.OnClickListener { view: View ->
            onSaveClick(activity, view)
            Unit
        })

        // Both the music and picture pickers share this launcher; onPickerResult tells them apart
        // by the request code that each launch passes in.
        pickerLauncher = registerForActivityResult(PickerMediaContract()) { result ->
            onPickerResult(activity, result)
        }

        initEditor()
        initRecyclers()
        bindClicks()

        if(intent.hasExtra("type")){
            // If the extra holds no int, getIntExtra gives back the default 1.
            this.type = intent.getIntExtra("type",1)
            findViewById<QMUITopBarLayout>(topBarId).setTitle("电子相册").setTextColor(Color.WHITE)//相册样式标题
            if (!items.isEmpty()) {
                editor?.stop()
            }
        }

        // This runs before the card scan below, for every type.
        FileUtils.copyAssets(mActivity, "a1")
        var count = 0

        // Each branch looks for files named list name plus a 1-based index, e.g. the third entry
        // named "x" is imagePath/x3.jpg. It sends each existing file to the media scanner and
        // hides the empty placeholder. It schedules one delayed load when the running count of
        // found files reaches the branch's number: 8 for type 1, 9 for types 2 to 4. No other type
        // values match, so nothing is loaded for them.
        when(this.type){
            1 -> {
                this.showLoading("")
                // The scan only counts files here. Items are added later by loadCards, which looks
                // for the same files again.
                for (i in 1..CardModel.getData().size step 1) {
                    val paths = App.getContext().getImagePath() + "/" + CardModel.getData()[i-1].name + i + ".jpg"
                    Log.i("8899", "init: ----11112")
                    if (File(paths).exists()) {
                        MediaLoader.notifyMediaScan(mActivity, paths)
                        findViewById<ImageView>(ViewIds.iv_empty).visibility = View.GONE
                        count++
                        if (count == 8) {
                            loadCardsDelayed(CardModel.getData())
                        }
                        Log.i("8899", "init: ----+>>>10111112")
                    }
                }
            }
            2 -> {
                this.showLoading("")
                for (i in 1..CardModel.getData2().size step 1) {
                    val paths = App.getContext().getImagePath() + "/" + CardModel.getData2()[i-1].name + i + ".jpg"
                    if (File(paths).exists()) {
                        MediaLoader.notifyMediaScan(mActivity, paths)
                        findViewById<ImageView>(ViewIds.iv_empty).visibility = View.GONE
                        count++
                        if (count == 9) {
                            loadCardsDelayed(CardModel.getData2())
                        }
                    }
                }
            }
            3 -> {
                this.showLoading("")
                for (i in 1..CardModel.getData3().size step 1) {
                    val paths = App.getContext().getImagePath() + "/" + CardModel.getData3()[i-1].name + i + ".jpg"
                    if (File(paths).exists()) {
                        MediaLoader.notifyMediaScan(mActivity, paths)
                        findViewById<ImageView>(ViewIds.iv_empty).visibility = View.GONE
                        count++
                        if (count == 9) {
                            loadCardsDelayed(CardModel.getData3())
                        }
                    }
                }
            }
            4 -> {
                this.showLoading("")
                for (i in 1..CardModel.getData4().size step 1) {
                    val paths = App.getContext().getImagePath() + "/" + CardModel.getData4()[i-1].name + i + ".jpg"
                    if (File(paths).exists()) {
                        MediaLoader.notifyMediaScan(mActivity, paths)
                        findViewById<ImageView>(ViewIds.iv_empty).visibility = View.GONE
                        count++
                        if (count == 9) {
                            loadCardsDelayed(CardModel.getData4())
                        }
                    }
                }
            }
        }

        showBanner(
            findViewById<FrameLayout>(ViewIds.fl_primary),
            findViewById<FrameLayout>(ViewIds.fl_secondary)
        )
    }

    /**
     * Drops the picture list so that nothing from this screen stays referenced through it.
     */
    override fun onDestroy() {
        super.onDestroy()
        items.clear()
    }

    override fun onPause() {
        super.onPause()
        // The GL texture view gets the activity's pause and resume calls, so its rendering stops
        // and restarts with the screen.
        findViewById<GLTextureView>(ViewIds.gl_texture).onPause()
        Log.i("8899", "onPause: onPause")
    }

    override fun onResume() {
        super.onResume()
        findViewById<GLTextureView>(ViewIds.gl_texture).onResume()

        // After a picture pick, onPickerResult has already called refreshEditor before this
        // resume, so the flag skips prepare() once. The flag is cleared on every resume, and the music
        // picker never sets it.
        if (!items.isEmpty() && !pickingMedia) {
            editor?.apply {
                // If the preview is still playing, it is not prepared again. A stopped or paused
                // preview is prepared again, and that restarts it through onPrepared.
                if (!isPlaying()) {
                    prepare()
                }
            }
        }
        pickingMedia = false
        Log.i("8899", "onResume: onResume")

    }

    /**
     * Back closes an open panel first; only when neither panel is showing does it leave the
     * screen. If both are visible, the filter panel is closed.
     */
    override fun onBackRequested() {
        if (findViewById<RecyclerView>(ViewIds.recycler_filter).visibility != View.VISIBLE
            && findViewById<RecyclerView>(ViewIds.recycler_turn).visibility != View.VISIBLE
        ) {
            super.onBackRequested()
            return
        }
        showPanel(
            if (findViewById<RecyclerView>(ViewIds.recycler_filter).visibility == View.VISIBLE)
                findViewById(ViewIds.recycler_filter)
            else
                findViewById(ViewIds.recycler_turn)
        )
    }

    private fun getActivityContext(activity: MakeAlbumActivity): Context {
        return activity.mContext
    }

    private fun getEditor(activity: MakeAlbumActivity): PhotoMoviePlayer? {
        return activity.editor
    }
    private fun getItems(activity: MakeAlbumActivity): ArrayList<PhotoData> {
        return activity.items
    }

    private fun showTip(activity: MakeAlbumActivity, view: View, message: String) {
        activity.showErrorTip(view, message)
    }

    /**
     * Rebuilds the movie from the current photo source with the new transition. It needs
     * composition to be set, and its only caller runs it just when items is non-empty. Music is
     * attached again only if the file still exists.
     */
    private fun restartAlbum() {
        editor?.stop()
        composition = PhotoMovieFactory.generatePhotoMovie(
            composition!!.getPhotoSource(),
            transitionType
        )
        editor?.setDataSource(composition)
        val composeMusic = musicPath
        if (!composeMusic.isNullOrEmpty() && File(composeMusic).exists()) {
            editor?.setMusic(composeMusic)
        }

        editor?.prepare()
        Log.i("8899", "restartAlbum: prepare")

    }

    /**
     * Opens a panel: the bottom toolbar is hidden at once while the given list slides in over 200
     * ms.
     */
    private fun hidePanel(view: View) {
        findViewById<LinearLayout>(ViewIds.ll_make_album).visibility = View.GONE
        QMUIViewHelper.slideIn(
            view, 200, null,
            true, QMUIDirection.BOTTOM_TO_TOP
        )
    }

    /**
     * Turns the whole items list into a new movie and hands it to the editor. Any loading
     * indicator is cleared first. The prepare() at the end makes onPrepared start playback.
     */
    private fun refreshEditor() {
        hideLoading()
        composition = PhotoMovieFactory.generatePhotoMovie(
            PhotoSource(items),
            transitionType
        )
        editor?.setDataSource(composition)
        val composeMusic = musicPath
        if (!composeMusic.isNullOrEmpty() && File(composeMusic).exists()) {
            editor?.setMusic(composeMusic)
        }
        editor!!.prepare()
    }



    /**
     * Pauses the preview and records a separate movie built from the same photos and transition.
     * The recording goes through a new GLSurfaceMovieRenderer made from the preview renderer, so
     * the on-screen player is not reused.
     */
    private fun startRecording(activity: MakeAlbumActivity) {
        activity.editor?.pause()
        activity.showLoading("正在保存视频...")
        val recorder = GLMovieRecorder(activity)
        val file = FileUtils.createFile(App.getContext().getVideoPath() + "/video_" + FileUtils.getTimeStamp() + ".mp4")
        // larger output surfaces get the higher bitrate
        val bitrate =
            if (activity.findViewById<GLTextureView>(ViewIds.gl_texture).width *
                activity.findViewById<GLTextureView>(ViewIds.gl_texture).height
                > 1500000
            ) {
                // Example: a 1080×1920 view has 2,073,600 pixels, which is above 1,500,000, so it
                // gets 8,000,000; a 720×1280 view (921,600) gets 4,000,000.
                8000000
            } else {
                4000000
            }
        recorder.configOutput(
            activity.findViewById<GLTextureView>(ViewIds.gl_texture).width,
            activity.findViewById<GLTextureView>(ViewIds.gl_texture).height,
            bitrate,
            30,
            1,
            file.absolutePath
        )
        // A fresh movie is generated so the recorder does not share its movie object with the
        // paused preview.
        val source = PhotoMovieFactory.generatePhotoMovie(
            activity.composition!!.getPhotoSource(),
            activity.transitionType
        )
        val filterRenderer = GLSurfaceMovieRenderer(activity.renderer)
        filterRenderer.setPhotoMovie(source)
        val composeMusic = activity.musicPath
        // Unlike the preview paths, this only checks that the path is non-empty, not that the file
        // exists.
        if (!composeMusic.isNullOrEmpty()) {
            recorder.setMusic(composeMusic)
        }
        recorder.setDataSource(filterRenderer)
        recorder.startRecord(object : GLMovieRecorder.OnRecordListener {
            override fun onRecordProgress(current: Int, total: Int) {
                // Example: current 30 of total 120 gives 30/120*100 = 25.
                val progress = (current.toFloat() / total * 100).toInt()
                val msg = "onRecordProgress: $progress"
                println(msg)
            }

            override fun onRecordFinish(success: Boolean) {
                activity.hideLoading()
                val error = recorder.getAudioRecordException()
                // An audio recording exception counts as failure even when success is true.
                if (error != null) {
                    showTip(activity, activity.findViewById(ViewIds.top_bar), "视频创建失败")
                } else if (success) {
                    val toast = Toast.makeText(activity, "保存成功！可在系统相册查看~",
                        Toast.LENGTH_SHORT
                    )
                    toast.show()
                    MediaLoader.notifyMediaScan(getActivityContext(activity), file.absolutePath)

                    //存入数据库
                    var cardModel = DzxcModel()
                    cardModel.path = file.absolutePath

                    // Builds a comma-separated list of the first four picture URIs at most,
                    // indexes 0 to 3. With six pictures, URIs 4 and 5 are left out.
                    for(i in 0 until getItems(activity).size){
                        if(i == 0){
                            cardModel.imgpaths = getItems(activity).get(i).getUri()
                        }
                        else if(i <= 3){
                            cardModel.imgpaths += "," + getItems(activity).get(i).getUri()
                        }
                    }
                    cardModel.save()
                    // The screen closes only after a successful save; on failure the user stays
                    // with the paused preview.
                    activity.finish()
                } else {
                    showTip(activity, activity.findViewById(ViewIds.top_bar), "视频创建失败")
                }
            }
        })
    }

    /**
     * Loads the cards 500 ms after the scan, through the top bar's message queue, so the load runs
     * on the main thread.
     */
    private fun loadCardsDelayed(list: List<CardModel>){
        val activity = this
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).postDelayed({
            loadCards(list, activity)
        }, 500)

    }

    /**
     * Appends every existing card image to items, in list order, and then rebuilds the preview
     * from the full list. Files that are missing are skipped.
     */
    private fun loadCards(data : List<CardModel>,activity: MakeAlbumActivity) {
        for (i in 1..data.size step 1) {
            val paths = App.getContext().getImagePath() + "/" + data[i-1].name + i + ".jpg"
            Log.i("8899", "init: ----11112")
            if (File(paths).exists()) {
                getItems(activity).add(SimplePhotoData(activity, paths, 2))
                Log.i("8899", "init: ----+>>>10111112")

            }
        }
        activity.refreshEditor()
    }



    /**
     * Closes a panel: the list slides out over 200 ms, and the toolbar shows again only when the
     * animation ends.
     */
    private fun showPanel(view: View) {
        QMUIViewHelper.slideOut(
            view, 200,
            object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    findViewById<LinearLayout>(ViewIds.ll_make_album)
                        .visibility = View.VISIBLE
                }
            }, true, QMUIDirection.TOP_TO_BOTTOM
        )
    }

    private fun onBackClick(activity: MakeAlbumActivity, view: View) {
        activity.finish()
    }

    /**
     * Saving needs at least one picture. Otherwise an error tip appears under the top bar and no
     * permission is asked.
     */
    private fun onSaveClick(activity: MakeAlbumActivity, view: View) {
        if (activity.items.isEmpty()) {
            activity.showErrorTip(
                activity.findViewById(ViewIds.top_bar),
                "未选择图片"
            )
        } else {
            PermissionUtils.requestPermissions(
                activity,
                {
                    onPermissionGranted(activity)
                },
                "android.permission.MANAGE_EXTERNAL_STORAGE"
            )
        }
    }

    private fun onPermissionGranted(activity: MakeAlbumActivity) {
        // Runs the save through the base activity once the permission is granted.
        activity.performSave()
    }

    private fun onPickerResult(activity: MakeAlbumActivity, result: PickerMediaResult) {
        // Cancelled or empty picks are ignored, so the current movie is left as it is.
        if (!result.isPicker()) return
        when (result.getRequestCode()) {
            R.id.qib_music -> {
                // Only the first returned entry is used as the music track.
                val path = result.getResultData()[0].getPath()
                activity.musicPath = path
                activity.editor?.setMusic(path)
                // With no pictures there is no movie to prepare, so the music is only stored until
                // refreshEditor adds it later.
                if (!activity.items.isEmpty()) {
                    activity.editor?.prepare()
                }
            }
            R.id.qib_add -> {
                if (!activity.items.isEmpty() ){
                    // New pictures are appended to the existing ones; the old playback is stopped
                    // before the whole list is rebuilt.
                    activity.editor?.stop()
                }
                activity.findViewById<ImageView>(ViewIds.iv_empty)
                    .visibility = View.GONE

                val items2: MutableList<MediaModel> = result.getResultData()
                val iter: Iterator<MediaModel> = items2.iterator()
                while (true) {
                    if (!iter.hasNext()) {
                        break
                    }
                    val item = iter.next()
                    activity.items
                        .add(SimplePhotoData(activity, item.getPath(), 2))
                }

                activity.refreshEditor()

            }
            else -> Unit
        }
    }


    /**
     * Sets up the filter and transition panels as horizontal lists. Change animations are turned
     * off so a selection update redraws the item without the default cross-fade.
     */
    private fun initRecyclers() {
        var filterAdapter = FilterAdapter(FilterModel.getAlbumModel())
        val activity = this
        filterAdapter.setOnItemClickListener { adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int ->
            onFilterSelected(
                filterAdapter,
                activity,
                adapter,
                view,
                position
            )
            Unit
        }

        findViewById<RecyclerView>(ViewIds.recycler_filter).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(ViewIds.recycler_filter).adapter = filterAdapter
        (findViewById<RecyclerView>(ViewIds.recycler_filter)
            .itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        var turnAdapter = TurnAdapter()
        turnAdapter.setOnItemClickListener { adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int ->
            onTurnSelected(
                turnAdapter,
                activity,
                adapter,
                view,
                position
            )
            Unit
        }

        findViewById<RecyclerView>(ViewIds.recycler_turn).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(ViewIds.recycler_turn).adapter = turnAdapter
        (findViewById<RecyclerView>(ViewIds.recycler_turn)
            .itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    private fun onFilterSelected(
        filterAdapter: FilterAdapter,
        activity: MakeAlbumActivity,
        adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The filter is applied to the live renderer only when select() reports true; no movie
        // rebuild is needed for it.
        if (filterAdapter.select(position)) {
            activity.renderer?.setMovieFilter(
                FilterModel.initFilter(filterAdapter.getItem(position).getIcon())
            )
        }
    }

    private fun onTurnSelected(
        turnAdapter: TurnAdapter,
        activity: MakeAlbumActivity,
        adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // A new transition changes the movie itself, so the preview is rebuilt, but only if there
        // are pictures to rebuild from.
        if (turnAdapter.select(position)) {
            activity.transitionType = turnAdapter.getItem(position).getType()
            if (!activity.items.isEmpty()) {
                activity.restartAlbum()
            }
        }
    }

    private fun bindClicks() {
        val activity = this
        findViewById<View>(ViewIds.view_dismiss)
            .setOnClickListener(View.OnClickListener { view: View ->
                onToggleClick(activity, view)
                Unit
            })
        findViewById<QMUIAlphaImageButton>(ViewIds.qib_filter)
            .setOnClickListener(View.OnClickListener { view: View ->
                onFilterPanelClick(activity, view)
                Unit
            })
        findViewById<QMUIAlphaImageButton>(ViewIds.qib_turn)
            .setOnClickListener(View.OnClickListener { view: View ->
                onTurnPanelClick(activity, view)
                Unit
            })
        findViewById<QMUIAlphaImageButton>(ViewIds.qib_music)
            .setOnClickListener(View.OnClickListener { view: View ->
                onMusicClick(activity, view)
                Unit
            })
        findViewById<QMUIAlphaImageButton>(ViewIds.qib_add)
            .setOnClickListener(View.OnClickListener { view: View ->
                onAddPictureClick(activity, view)
                Unit
            })
    }

    private fun onMusicClick(activity: MakeAlbumActivity, view: View) {
        val launcher: ActivityResultLauncher<PickerMediaParameter>? =
            activity.pickerLauncher
        launcher?.launch(
            PickerMediaParameter().audio()
                .requestCode(
                    R.id.qib_music
                )
        )
    }

    private fun onAddPictureClick(activity: MakeAlbumActivity, view: View) {
        // Set before launching so the next onResume skips its own prepare().
        activity.pickingMedia = true
        val launcher: ActivityResultLauncher<PickerMediaParameter>? =
            activity.pickerLauncher
        launcher?.launch(
            PickerMediaParameter().picture()
                .min(2).max(20)
                .requestCode(
                    R.id.qib_add
                )
        )
    }

    /**
     * Tapping the dismiss area closes whichever panel is open, with the filter panel taking
     * precedence; with no panel open it does nothing.
     */
    private fun onToggleClick(activity: MakeAlbumActivity, view: View) {
        if (activity.findViewById<RecyclerView>(ViewIds.recycler_filter)
                .visibility != View.VISIBLE &&
            activity.findViewById<RecyclerView>(ViewIds.recycler_turn)
                .visibility != View.VISIBLE
        ) {
            return
        }
        activity.showPanel(
            if (activity.findViewById<RecyclerView>(ViewIds.recycler_filter)
                    .visibility == View.VISIBLE
            ) activity.findViewById(ViewIds.recycler_filter) else activity.findViewById(
                ViewIds.recycler_turn
            )
        )
    }

    private fun onFilterPanelClick(activity: MakeAlbumActivity, view: View) {
        activity.hidePanel(activity.findViewById(ViewIds.recycler_filter))
    }

    private fun onTurnPanelClick(activity: MakeAlbumActivity, view: View) {
        activity.hidePanel(activity.findViewById(ViewIds.recycler_turn))
    }

    /**
     * Wires the preview player to the GL texture view and sets it to loop. Every completed
     * prepare() then calls start(), so callers only need prepare() to begin playback.
     */
    private fun initEditor() {
        renderer = GLTextureMovieRender(findViewById<GLTextureView>(ViewIds.gl_texture))
        editor = PhotoMoviePlayer(App.getContext())
        editor?.setMovieRenderer(renderer)
        editor?.setMovieListener(this)//代理
        editor?.setLoop(true)
        editor?.setOnPreparedListener(object : PhotoMoviePlayer.OnPreparedListener {
            override fun onError(player: PhotoMoviePlayer) {}
            override fun onPreparing(player: PhotoMoviePlayer, fraction: Float) {}
            override fun onPrepared(player: PhotoMoviePlayer, current: Int, total: Int) {
                val activity = this@MakeAlbumActivity
                // The progress callback may arrive off the main thread, so start() is always called on
                // the UI thread.
                activity.runOnUiThread(Runnable {
                    redrawEditor(activity)
                    Unit
                })
            }

            private fun redrawEditor(activity: MakeAlbumActivity) {
                getEditor(activity)?.start()
            }
        })
    }
}
