/*
 * Shows the images passed in as MODEL_LIST one at a time and lets the user page through them, add
 * image and text stickers, pick an auto-play interval, and send the list to TPActivity. modelList,
 * imagePosition and autoPlayIndex are the shared state; loadImage reads the first two and the
 * TPActivity launch sends all three. Each loaded bitmap goes through fitImageToLayout, which gives
 * ivImage and the sticker view svContent the same size so stickers sit over the picture. Casting,
 * paging and picking new images first require svContent to have no stickers; otherwise
 * showUnsavedDialog either discards them or merges them into a saved file that replaces the
 * current image path.
 */
package com.calrezo.dzxc.asix.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.SeekBar

import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.calrezo.dzxc.asix.adapter.ColorAdapter
import com.calrezo.dzxc.asix.adapter.WatermarkAdapter
import com.calrezo.dzxc.asix.base.BaseActivity
import com.calrezo.dzxc.asix.entity.MediaModel
import com.calrezo.dzxc.asix.entity.PickerMediaParameter
import com.calrezo.dzxc.asix.util.ImageUtils
import com.calrezo.dzxc.asix.util.NumberUtils
import com.calrezo.dzxc.asix.util.ThisUtils
import com.calrezo.dzxc.asix.view.PickerMediaContract
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.zero.magicshow.stickers.StickerHelper
import com.zhima.yingshi.asix.R

import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIViewHelper

import kotlinx.android.synthetic.main.activity_image_tp.*

import org.jetbrains.anko.startActivity

class ImageTPActivity : BaseActivity() {

    /**
     * Index into modelList of the image on screen; it must stay within 0..modelList.size - 1
     * because loadImage indexes the list directly.
     */
    private var imagePosition = 0

    /**
     * Position in the auto-play list, so 0 is "关闭" and 5 is "15S"; it is sent to TPActivity as
     * AUTO_PLAY.
     */
    private var autoPlayIndex = 0

    private var pickerLauncher: ActivityResultLauncher<PickerMediaParameter>? = null

    private var modelList = arrayListOf<MediaModel>()

    override fun getLayoutId(): Int = R.layout.activity_image_tp

    override fun init() {
        topBar.setTitle("图片投屏")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // Casting is blocked while stickers are pending, so TPActivity only gets paths whose edits
        // have been applied or discarded.
        topBar.addRightTextButton("投屏", R.id.top_bar_right_image).setOnClickListener {
            if (!svContent.isNoneSticker()) {
                showUnsavedDialog()
                return@setOnClickListener
            }

            // 跳转投屏
            startActivity<TPActivity>(
                "MODEL_LIST" to modelList,
                "TYPE" to 1,
                "AUTO_PLAY" to autoPlayIndex
            )
        }
        // 初始化数据
        modelList = intent.getParcelableArrayListExtra("MODEL_LIST") ?: arrayListOf()
        // Without this return, loadImage would read index 0 of an empty list.
        if (modelList.size == 0) {
            ToastUtils.showShort("请选择图片")
            finish()
            return
        }
        // 上一张
        iv_up.visibility = if (modelList.size > 1) View.VISIBLE else View.GONE
        iv_next.visibility = if (modelList.size > 1) View.VISIBLE else View.GONE

        loadImage()
        iv_up.setOnClickListener {
            // Each image switch is guarded by svContent.isNoneSticker(). This keeps unapplied stickers from
            // being left over a different image.
            if (!svContent.isNoneSticker()) {
                showUnsavedDialog()
                return@setOnClickListener
            }
            // 第一张
            if (imagePosition == 0) {
                ToastUtils.showShort("没有上一张了")
                return@setOnClickListener
            }
            imagePosition -= 1
            loadImage()
        }
        iv_next.setOnClickListener {
            if (!svContent.isNoneSticker()) {
                showUnsavedDialog()
                return@setOnClickListener
            }
            // 最后一张
            if (imagePosition == modelList.size - 1) {
                ToastUtils.showShort("没有下一张了")
                return@setOnClickListener
            }
            imagePosition += 1
            loadImage()
        }
        // 轮播
        tvAutoPlay.isSelected = true
        tvAutoPlay.setOnClickListener {
            // Tapping the tab that is already active does nothing.
            if (tvAutoPlay.isSelected) {
                return@setOnClickListener
            }
            tvAutoPlay.isSelected = true
            tvEdit.isSelected = false
            recycler_view_auto_play.visibility = View.VISIBLE
            recycler_view_edit.visibility = View.GONE
        }
        // 编辑
        tvEdit.setOnClickListener {
            if (tvEdit.isSelected) {
                return@setOnClickListener
            }
            tvAutoPlay.isSelected = false
            tvEdit.isSelected = true
            recycler_view_auto_play.visibility = View.GONE
            recycler_view_edit.visibility = View.VISIBLE
        }

        setupPanels()
        showBanner(bannerView, bannerView2)
    }

    /**
     * 初始化面板
     */
    private fun setupPanels() {
        // autoPlayIndex changes only when select(position) returns true. For example, tapping "5S"
        // stores 2.
        recycler_view_auto_play.adapter = AutoPlayAdapter(arrayListOf("关闭", "3S", "5S", "8S", "10S", "15S")).apply {
            setOnItemClickListener { _, _, position ->
                if (select(position)) {
                    autoPlayIndex = position
                }
            }
        }
        recycler_view_auto_play.layoutManager = GridLayoutManager(mContext, 3)

        recycler_view_edit.adapter = EditMenuAdapter(
            arrayListOf(
                R.mipmap.ic_image_icon_add,
                R.mipmap.ic_image_icon_stickers,
                R.mipmap.ic_image_icon_text
            )
        ).apply {
            setOnItemClickListener { _, _, position ->
                when (position) {
                    // Replacing the images is guarded like paging, because stickers placed on the
                    // current image would otherwise stay on screen over a different list.
                    0 -> {
                        if (!svContent.isNoneSticker()) {
                            showUnsavedDialog()
                            return@setOnItemClickListener
                        }

                        // The current list is passed as pickerData, with at most 20 pictures;
                        // requestCode 1 is what the result callback checks for.
                        pickerLauncher?.launch(PickerMediaParameter().picture().max(20).pickerData(modelList).requestCode(1))
                    }
                    1 -> {
                        slideInBottomPanel(rl_watermark)
                    }
                    2 -> {
                        // The keyboard is hidden before the text panel slides in.
                        QMUIKeyboardHelper.hideKeyboard(etText)
                        slideInBottomPanel(rl_text)
                    }
                }
            }
        }
        recycler_view_edit.layoutManager = GridLayoutManager(mContext, 3)

        // Only a result flagged isPicker with requestCode 1 is taken. It replaces modelList
        // entirely, and paging restarts at the first image with the arrows re-evaluated for the
        // new size.
        pickerLauncher = registerForActivityResult(PickerMediaContract()) { result ->
            if (result.isPicker && result.requestCode == 1) {
                modelList = result.resultData
                imagePosition = 0
                iv_up.visibility = if (modelList.size > 1) View.VISIBLE else View.GONE
                iv_next.visibility = if (modelList.size > 1) View.VISIBLE else View.GONE
                loadImage()
            }
        }
    }

    /**
     * 加载图片
     */
    private fun loadImage() {
        // Glide decodes the path to a Bitmap and delivers it to the anonymous CustomTarget.
        // onLoadCleared is empty, so ivImage keeps whatever bitmap it last received.
        Glide.with(this)
            .asBitmap()
            .load(modelList[imagePosition].path)
            .into(object : CustomTarget<Bitmap>() {

                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    hideLoading()
                    ivImage.setImageBitmap(resource)
                    // Posting to flContainer defers sizing until its pending layout has run, so
                    // fitImageToLayout reads measured width and height instead of possibly zero.
                    flContainer.post {
                        fitImageToLayout(resource.width, resource.height)
                    }
                    // Both panels are wired here, after a bitmap arrives, and wired again on every
                    // later image load.
                    setupWatermarkPanel()
                    setupTextEditor()
                }

            })
    }

    /**
     * 设置水印面板
     */
    private fun setupWatermarkPanel() {
        qibWatermarkBack.setOnClickListener {
            slideOutBottomPanel(rl_watermark)
        }
        qibWatermarkCommit.setOnClickListener {
            slideOutBottomPanel(rl_watermark)
        }
        rvWatermark.adapter = WatermarkAdapter().apply {
            setOnItemClickListener { _, _, position ->
                StickerHelper.addImageSticker(svContent, ThisUtils.getWatermark2()[position])
            }
        }
        rvWatermark.layoutManager = GridLayoutManager(this, 5)
    }

    /**
     * 设置文字编辑界面
     */
    private fun setupTextEditor() {
        qibTextBack.setOnClickListener {
            QMUIKeyboardHelper.hideKeyboard(etText)
            slideOutBottomPanel(rl_text)
        }
        qibTextCommit.setOnClickListener {
            val text = etText.text.toString()
            // An empty entry is rejected, and the field's hint is shown as the tip.
            if (text.isEmpty()) {
                showTip(topBar, etText.hint.toString())
                return@setOnClickListener
            }

            QMUIKeyboardHelper.hideKeyboard(etText)
            slideOutBottomPanel(rl_text)

            // The sticker copies the preview tvText's current colour, typeface and alpha, so
            // whatever the colour list and alpha bar have set on tvText is what gets stamped.
            StickerHelper.addTextSticker(svContent, text, tvText.currentTextColor, tvText.typeface, tvText.alpha)
        }
        rvTextColor.adapter = ColorAdapter().apply {
            setOnItemClickListener { _, _, position ->
                if (select(position)) {
                    // The colour changes only when select(position) returns true;
                    // getItem(position) supplies the colour int.
                    tvText.setTextColor(getItem(position))
                }
            }
        }
        rvTextColor.layoutManager = GridLayoutManager(mContext, 10)
        (rvTextColor.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        etText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // edit text改变刷新文字
                tvText.text = etText.text
            }

        })
        sbAlpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The progress is passed through NumberUtils.div with 255 and 1. The result, as a
                // Float, becomes both the label and tvText's alpha, which addTextSticker reads
                // later.
                val newProgress = NumberUtils.div(progress, 255, 1)
                val alpha = newProgress.toFloat()
                tvAlpha.text = "透明度:$alpha"
                tvText.alpha = alpha
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    /**
     * Panels slide in from the bottom and out toward it over 200 ms; the two helpers use opposite
     * directions.
     */
    private fun slideInBottomPanel(view: View) {
        QMUIViewHelper.slideIn(view, 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
    }

    private fun slideOutBottomPanel(view: View) {
        QMUIViewHelper.slideOut(view, 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
    }

    /**
     * 适配图片到布局大小
     * @param imageWidth 图片宽度
     * @param imageHeight 图片高度
     */
    private fun fitImageToLayout(imageWidth: Int, imageHeight: Int) {
        val layoutParams = ivImage.layoutParams

        // The image is scaled to fit inside flContainer, preserving its aspect ratio. For example,
        // a 1000x500 image (ratio 2.0) in an 800x800 container (ratio 1.0) takes the first branch
        // and becomes 800x400. A 500x1000 image (ratio 0.5) takes the else branch and becomes
        // 400x800.
        val widthOverHeight = imageWidth.toFloat() / imageHeight
        if (widthOverHeight > flContainer.width.toFloat() / flContainer.height) {
            layoutParams.width = flContainer.width
            layoutParams.height = (flContainer.width / widthOverHeight).toInt()
        } else {
            layoutParams.width = (flContainer.height * widthOverHeight).toInt()
            layoutParams.height = flContainer.height
        }

        // Assigning layoutParams back is what applies the new size; changing the object alone is
        // not enough.
        ivImage.layoutParams = layoutParams

        // svContent gets exactly the image's size, so sticker coordinates line up with the
        // displayed picture and both bitmaps merged later cover the same area.
        val svLayoutParams = svContent.layoutParams
        svLayoutParams.width = layoutParams.width
        svLayoutParams.height = layoutParams.height
        svContent.layoutParams = svLayoutParams
    }

    /**
     * 显示未保存弹窗
     */
    private fun showUnsavedDialog() {
        // Neither action carries on with the tap that opened the dialog, so the user must tap
        // paging, cast or pick again.
        QMUIDialog.MessageDialogBuilder(this)
            .setMessage("是否应用当前修改？")
            .addAction("取消") { dialog, index ->
                dialog.dismiss()
                // Cancelling throws the stickers away and leaves the image and its path unchanged.
                svContent.removeAllStickers()
            }
            .addAction("确定") { dialog, index ->
                showLoading("正在保存")
                dialog.dismiss()
                // Confirming renders ivImage and merges it with svContent.createBitmap(). The merged bitmap
                // is saved, and the current model's path is pointed at the saved file. TPActivity
                // and later loads then use the merged image.
                val targetBitmap = ivImage
                // 锁住贴纸不可编辑
                svContent.setLocked(true)
                // 合并两张图片
                val mergedBitmap = ImageUtils.mergeBitmap(ImageUtils.viewToBitmap(targetBitmap), svContent.createBitmap())
                // 保存图片到本地并更新
                val mergedPath = ImageUtils.saveBitmap(mContext, mergedBitmap)
                // From here on, loadImage and the MODEL_LIST sent to TPActivity use the saved
                // file, not the one first passed in.
                modelList[imagePosition].path =  mergedPath

                // ivImage shows the merged result and the stickers are removed, so the edits now
                // exist only inside the saved bitmap.
                targetBitmap.setImageBitmap(mergedBitmap)
                svContent.setLocked(false)
                svContent.removeAllStickers()
                hideLoading()
            }
            .show()
    }
}
