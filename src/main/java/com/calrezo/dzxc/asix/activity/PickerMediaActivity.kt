/*
 * Lets the user pick images, videos or audio from device storage in a four-column grid and returns
 * the chosen items to the caller. init reads the request parameters, builds the title and the
 * selection adapter, wires the top bar and registers the storage permission callback. onStartLoad
 * loads media only when the storage permission is already held. Each loader replaces the adapter
 * data and then calls updateEmptyState, and confirmSelection checks the selection before finishing
 * with result code 1000.
 */
package com.calrezo.dzxc.asix.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.calrezo.dzxc.asix.ViewIds
import com.calrezo.dzxc.asix.base.BaseActivity
import com.calrezo.dzxc.asix.adapter.MediaAdapter
import com.calrezo.dzxc.asix.entity.MediaModel
import com.calrezo.dzxc.asix.entity.PickerMediaParameter
import com.calrezo.dzxc.asix.util.MediaLoader
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zhima.yingshi.asix.R
import lib.permission.request.PermissionCallback
import lib.permission.request.PermissionHelper

/**
 * 选择媒体
 */
class PickerMediaActivity : BaseActivity() {
    /**
     * Set once in init from the intent, or a default instance when the extra is absent; type picks
     * the media kind and max/min bound the selection.
     */
    private lateinit var pickerMediaParameter: PickerMediaParameter
    private lateinit var title: String

    private lateinit var adapter: MediaAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_picker_media
    }

    /**
     * Reads adapter and pickerMediaParameter, so it must run after init has assigned them, or the
     * lateinit access throws.
     */
    override fun onStartLoad() {
        super.onStartLoad()
        if (PermissionHelper.hasPermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            findViewById<QMUIEmptyView>(ViewIds.emptyView).show(true, "正在加载...", null, null, null)
            loadMediaByType()
        }
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton()
            .setOnClickListener { onBackClick(it) }

        findViewById<QMUITopBarLayout>(ViewIds.topBar).addRightTextButton(
            "确定",
            R.id.top_bar_right_text
        ).setOnClickListener { onConfirmClick(it) }

        pickerMediaParameter =
            intent.getParcelableExtra<PickerMediaParameter>("PickerMediaOptions") ?: PickerMediaParameter()

        // Type 2 is video, 1 is image and any other value is audio; for images with max 9 the
        // title is "图片(0/9)", so the top bar reads "选择图片(0/9)".
        title = when (pickerMediaParameter.type) {
            2 -> {
                "视频"
            }
            1 -> {
                "图片(0/${pickerMediaParameter.max})"
            }
            else -> {
                "音频"
            }
        }

        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("选择$title")

        // Items passed under "PickerMedia" go to the adapter as a preselection; a missing or empty
        // list uses the constructor without one.
        var adapter: MediaAdapter
        val picker = intent.getParcelableArrayListExtra<MediaModel>("PickerMedia")
        if (picker == null || picker.isEmpty()) {
            adapter = MediaAdapter(ArrayList(), pickerMediaParameter.max)
        } else {
            adapter = MediaAdapter(ArrayList(), pickerMediaParameter.max, picker)
        }
        this.adapter = adapter

        adapter.setOnSelectionListener(object : MediaAdapter.OnSelectionListener {
            override fun onMaxReached() {
                val unit = if (pickerMediaParameter.type == 1) "张" else "个"
                showTip(findViewById<QMUITopBarLayout>(ViewIds.topBar), "最多${pickerMediaParameter.max}$unit$title")
            }

            // Only the image title tracks the count: selecting a third image with max 9 turns it
            // into "选择图片(3/9)".
            override fun onItemSelected(number: Int) {
                if (pickerMediaParameter.type == 1) {
                    findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("选择图片($number/${pickerMediaParameter.max})")
                }
            }

        })

        // The cast below assumes the default item animator is a SimpleItemAnimator; turning off
        // its change animations applies to every item change.
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        (findViewById<RecyclerView>(ViewIds.recyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false

        // The callback handles only refusal: a plain denial shows the permission empty view, while
        // a permanent denial loads media when multiple is true and shows that view otherwise.
        PermissionHelper.with(this)
            .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
            .callback(object : PermissionCallback {
                override fun onDenied(permission: MutableList<String>?, multiple: Boolean) {
                    showPermissionEmptyView()
                }

                override fun onDeniedForever(
                    permission: MutableList<String>?,
                    multiple: Boolean
                ) {
                    if (multiple)
                        loadMediaByType()
                    else
                        showPermissionEmptyView()
                }
            })

        showBanner(findViewById(ViewIds.firstContainer), findViewById(ViewIds.secondContainer))
    }

    /**
     * 媒体加载完成，有数据时隐藏空视图并显示列表，否则显示空状态提示
     */
    private fun updateEmptyState() {
        // Runs right after setNewInstance, so the count reflects the list just loaded.
        if (adapter.itemCount > 0) {
            // 有数据：隐藏空视图并显示列表
            findViewById<QMUIEmptyView>(ViewIds.emptyView).hide()
            findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
        } else {
            // 无数据：显示空状态提示
            findViewById<QMUIEmptyView>(ViewIds.emptyView).show(false, "暂无$title", null, null, null)
        }
    }

    private fun loadAudioList() {
        MediaLoader.loadAudio(this) { list ->
            adapter.setNewInstance(list)
            updateEmptyState()
        }
    }

    /**
     * Branches on the same type values as the title in init, so both places must change together.
     */
    private fun loadMediaByType() {
        when (pickerMediaParameter.type) {
            2 -> {
                loadVideoList()
            }
            1 -> {
                loadImageList()
            }
            else -> {
                loadAudioList()
            }
        }
    }

    private fun loadImageList() {
        MediaLoader.loadImage(this) { list ->
            adapter.setNewInstance(list)
            updateEmptyState()
        }
    }

    private fun loadVideoList() {
        MediaLoader.loadVideo(this) { list ->
            adapter.setNewInstance(list)
            updateEmptyState()
        }
    }

    private fun confirmSelection() {
        val selected = adapter.selectedItems()
        if (selected.isEmpty()) {
            showTip(findViewById(ViewIds.topBar), "请选择$title")
            return
        }
        // For min 2 and one selected image, the empty check passes and this shows "最少2张…" while
        // leaving the activity open.
        if (selected.size < pickerMediaParameter.min) {
            val unit = if (pickerMediaParameter.type == 1) "张" else "个"
            showTip(findViewById(ViewIds.topBar), "最少${pickerMediaParameter.min}$unit$title")
            return
        }
        val intent = Intent()
        // The selection goes back under the same key that carried the request parameters in.
        intent.putExtra("PickerMediaOptions", adapter.selectedItems())
        // Callers must match result code 1000, which differs from RESULT_OK.
        setResult(1000, intent)
        finish()
    }

    /**
     * The "去授权" button on this view calls requestStoragePermission, which asks for the permission
     * again through PermissionHelper.
     */
    private fun showPermissionEmptyView() {
        findViewById<QMUIEmptyView>(ViewIds.emptyView).show(
            false,
            "未授予访问存储权限，无法访问本地$title！",
            "",
            "去授权"
        ) {
            requestStoragePermission(it)
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onConfirmClick(view: View) {
        confirmSelection()
    }

    private fun requestStoragePermission(view: View) {
        PermissionHelper.request(this, "android.permission.MANAGE_EXTERNAL_STORAGE")
    }
}
