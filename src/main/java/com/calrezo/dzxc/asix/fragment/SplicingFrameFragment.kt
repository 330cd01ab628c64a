/*
 * Shows the given media as a horizontal strip of thumbnails scaled to one screen height, which the
 * user can surround with a colored frame or crop between two draggable handles. initViews clears
 * the strip and builds the thumbnails on a worker thread, wires the handle drags and panel
 * buttons, and fills the frame-color list. Panels are swapped by slide animations and by
 * re-anchoring the scroll view's bottomToTop constraint above the open panel. topLimitY and
 * bottomLimitY are shared by the cut panel, both drag handlers and the crop. A value of zero means
 * the handle limits must be measured again.
 */
package com.calrezo.dzxc.asix.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.blankj.utilcode.util.ThreadUtils
import com.calrezo.dzxc.asix.ViewIds
import com.calrezo.dzxc.asix.base.BaseFragment
import com.calrezo.dzxc.asix.adapter.FrameColorAdapter
import com.calrezo.dzxc.asix.entity.MediaModel
import com.calrezo.dzxc.asix.util.BitmapLoader
import com.calrezo.dzxc.asix.util.DisplayUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.zhima.yingshi.asix.R

import kotlin.jvm.internal.Ref

/**
 * Thumbnails are added to the strip in the order of this list; the list is read from the worker
 * thread in buildThumbnails.
 */
class SplicingFrameFragment(
    private val list: ArrayList<MediaModel>,
) : BaseFragment() {
    /**
     * Assigned in setupFrameColors; the color click, frame option and cut-cancel handlers all read
     * the current selection from it.
     */
    private lateinit var frameColorAdapter: FrameColorAdapter
    /**
     * Highest y the top handle may take and lowest the bottom handle may take. Both are zero until
     * showCutPanel measures them, and cropThumbnails resets them to zero after a crop.
     */
    private var topLimitY = 0f
    private var bottomLimitY = 0f

    override val layoutId = R.layout.fragment_horizontal

    /**
     * The minimum width is posted so it runs after the content view has been attached and laid
     * out.
     */
    override fun initViews() {
        loadMediaThumbnails()
        bindTouchHandlers()
        setupFrameColors()
        requireView().findViewById<RelativeLayout>(ViewIds.rlSplicingContent).post { applyMinimumWidth() }
    }

    /**
     * Looked up on every access, so it reads the current view and must only be used while the
     * fragment has one.
     */
    val splicingLayout: View
        get() = requireView().findViewById<View>(ViewIds.llSplicing)

    /**
     * The strip is emptied before the worker starts so a second load does not append duplicates;
     * the loading indicator is dismissed in onThumbnailsBuilt.
     */
    private fun loadMediaThumbnails() {
        requireView().findViewById<LinearLayout>(ViewIds.llSplicing).removeAllViews()
        showLoading("")
        Thread { buildThumbnails() }.start()
    }

    // Runs on a worker thread; the created views are added on the UI thread.
    private fun buildThumbnails() {
        // Every thumbnail gets the same height, one third of the screen; for example a 1920 px
        // tall screen gives 640.
        val height = DisplayUtils.getScreenHeight(mContext) / 3f
        list.forEach { media ->
            val bitmap = BitmapLoader.loadBitmap(media.path)
            val imageView =
                ImageView(mContext).apply {
                    layoutParams =
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            height.toInt(),
                        )
                    scaleType = ImageView.ScaleType.FIT_XY
                    // The bitmap is rescaled to exactly that height with its aspect ratio kept;
                    // for example 960×1280 with scale 640/1280 = 0.5 becomes 480×640, and the
                    // WRAP_CONTENT width follows it.
                    val scale = height / bitmap.height.toFloat()
                    val matrix = Matrix().apply { postScale(scale, scale) }
                    setImageBitmap(
                        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true),
                    )
                }
            // Each view is posted on its own, so thumbnails appear one at a time in list order
            // while later bitmaps are still loading.
            ThreadUtils.runOnUiThread { addThumbnailView(imageView) }
        }
        // Posted after every add, so the loading indicator is only hidden once the last thumbnail
        // has been queued.
        ThreadUtils.runOnUiThread { onThumbnailsBuilt() }
    }

    private fun addThumbnailView(imageView: ImageView) {
        // view may be null if the fragment's view is gone by the time the post runs; the thumbnail
        // is then dropped instead of crashing.
        view?.findViewById<LinearLayout>(ViewIds.llSplicing)?.addView(imageView)
    }

    private fun onThumbnailsBuilt() {
        hideLoading()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindTouchHandlers() {
        // The top handle is dragged between topLimitY and the top edge of the bottom handle.
        val lastTopY = Ref.FloatRef()
        // event.y is relative to the handle itself, so after the handle moves by deltaY the finger
        // is back at the recorded point; for example down at 20 and move to 35 moves the handle 15
        // px, and no update of lastTopY is needed.
        requireView().findViewById<ImageView>(ViewIds.ivCutTop).setOnTouchListener { _, event ->
            val currentY = event.y
            if (event.action == MotionEvent.ACTION_DOWN) {
                lastTopY.element = event.y
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val deltaY = currentY - lastTopY.element
                // The top handle is clamped so its bottom edge never passes the bottom handle's
                // top; with the bottom handle at 400 and a 40 px top handle, the top handle's y
                // stops at 360.
                when {
                    requireView().findViewById<ImageView>(ViewIds.ivCutTop).y + deltaY < topLimitY ->
                        requireView().findViewById<ImageView>(ViewIds.ivCutTop).y = topLimitY

                    requireView().findViewById<ImageView>(ViewIds.ivCutTop).y + deltaY >
                        requireView().findViewById<ImageView>(ViewIds.ivCutBottom).y -
                        requireView().findViewById<ImageView>(ViewIds.ivCutTop).height -> {
                        requireView().findViewById<ImageView>(ViewIds.ivCutTop).y =
                            requireView().findViewById<ImageView>(ViewIds.ivCutBottom).y -
                            requireView().findViewById<ImageView>(ViewIds.ivCutTop).height
                    }

                    else -> requireView().findViewById<ImageView>(ViewIds.ivCutTop).y += deltaY
                }
            }
            // Returning true consumes ACTION_DOWN, which is needed to keep receiving the
            // ACTION_MOVE events of the gesture.
            true
        }
        // The bottom handle is dragged between the bottom edge of the top handle and bottomLimitY.
        val lastBottomY = Ref.FloatRef()
        requireView().findViewById<ImageView>(ViewIds.ivCutBottom).setOnTouchListener { _, event ->
            val currentY = event.y
            if (event.action == MotionEvent.ACTION_DOWN) {
                lastBottomY.element = event.y
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val deltaY = currentY - lastBottomY.element
                when {
                    // Mirrors the top handle: the bottom handle stops at bottomLimitY below and at
                    // the top handle's bottom edge above.
                    requireView().findViewById<ImageView>(ViewIds.ivCutBottom).y + deltaY > bottomLimitY ->
                        requireView().findViewById<ImageView>(ViewIds.ivCutBottom).y = bottomLimitY

                    requireView().findViewById<ImageView>(ViewIds.ivCutBottom).y + deltaY <
                        (requireView().findViewById<ImageView>(ViewIds.ivCutTop).y +
                            requireView().findViewById<ImageView>(ViewIds.ivCutTop).height) -> {
                        requireView().findViewById<ImageView>(ViewIds.ivCutBottom).y =
                            requireView().findViewById<ImageView>(ViewIds.ivCutTop).y +
                            requireView().findViewById<ImageView>(ViewIds.ivCutTop).height
                    }

                    else -> requireView().findViewById<ImageView>(ViewIds.ivCutBottom).y += deltaY
                }
            }
            true
        }
        // The cut panel is opened here, cancel closes it and restores the frame, and confirm runs
        // cancel before cropping.
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btnCut).setOnClickListener { v ->
            showCutPanel(v)
        }
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btnCutCancel).setOnClickListener { v ->
            onCutClick(v)
        }
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btnCutConfirm)
            .setOnClickListener { v -> onConfirmClick(v) }
    }

    private fun setupFrameColors() {
        frameColorAdapter =
            FrameColorAdapter(getFrameColors()).apply {
                // The selected color is applied at once through onFrameColorClick, with no confirm
                // step.
                setOnItemClickListener { _, _, position ->
                    onFrameColorClick(position)
                }
            }
        requireView().findViewById<RecyclerView>(ViewIds.rvFrameColor).apply {
            layoutManager = LinearLayoutManager(mContext, LinearLayout.HORIZONTAL, false)
            adapter = frameColorAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btnFrame)
            .setOnClickListener { v -> showFramePanel(v) }
        // Frame options take effect immediately; the frame panel's confirm and cancel buttons both
        // just close the panel.
        requireView().findViewById<RadioGroup>(ViewIds.rgFrame).setOnCheckedChangeListener { _, id ->
            onFrameOptionChanged(id)
        }
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btnFrameCancel)
            .setOnClickListener { v -> showSplicingPanel(v) }
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btnFrameConfirm)
            .setOnClickListener { v -> onFrameButtonClick(v) }
    }

    /**
     * Positions in this list are the adapter positions passed to onFrameColorClick.
     */
    private fun getFrameColors(): ArrayList<Int> =
        arrayListOf(
            Color.WHITE,
            Color.BLACK,
            Color.parseColor("#44D7B6"),
            Color.parseColor("#FA6400"),
            Color.parseColor("#F7B500"),
            Color.parseColor("#F71100"),
            Color.parseColor("#0091FF"),
            Color.parseColor("#6236FF"),
            Color.parseColor("#B620E0"),
            Color.parseColor("#2035E0"),
            Color.parseColor("#44FF00"),
            Color.parseColor("#3ECAF7"),
            Color.parseColor("#3EF7CB"),
            Color.parseColor("#FAC400"),
            Color.parseColor("#F0FA00"),
            Color.parseColor("#0089FA"),
        )

    /**
     * The selection is always stored, but the background is only painted when a frame option other
     * than rbFrame1 is checked, since rbFrame1 means no padding and a transparent background.
     */
    private fun onFrameColorClick(
        position: Int,
    ) {
        frameColorAdapter.setSelectedPosition(position)
        if (requireView().findViewById<RadioButton>(ViewIds.rbFrame1).isChecked.not()) {
            requireView()
                .findViewById<LinearLayout>(ViewIds.llSplicing)
                .setBackgroundColor(frameColorAdapter.getItem(position))
        }
    }

    /**
     * The bottom bar only slides out; it keeps its visibility. The scroll view is re-anchored
     * above the frame panel so the strip is not covered.
     */
    private fun showFramePanel(view: View) {
        requireView()
            .findViewById<LinearLayout>(ViewIds.llSplicingBottom)
            .startAnimation(
                AnimationUtils.loadAnimation(mContext, R.anim.down_out),
            )
        requireView().findViewById<LinearLayout>(ViewIds.llSplicingFrame).visibility = View.VISIBLE
        requireView().findViewById<HorizontalScrollView>(ViewIds.hsvSplicing).run {
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomToTop = R.id.ll_splicing_frame
            setLayoutParams(layoutParams)
        }

        requireView()
            .findViewById<LinearLayout>(ViewIds.llSplicingFrame)
            .startAnimation(
                AnimationUtils.loadAnimation(mContext, R.anim.down_in),
            )
    }

    /**
     * The padding sets the frame width (0, 5 dp or 10 dp), and the background in the selected
     * color shows only through that padding.
     */
    private fun onFrameOptionChanged(id: Int) {
        when (id) {
            R.id.rb_frame1 -> {
                requireView().findViewById<LinearLayout>(ViewIds.llSplicing).setPadding(0, 0, 0, 0)
                requireView().findViewById<LinearLayout>(ViewIds.llSplicing).setBackgroundColor(0)
            }

            R.id.rb_frame2 -> {
                val padding = DisplayUtils.dp2px(mContext, 5f)
                requireView().findViewById<LinearLayout>(ViewIds.llSplicing).setPadding(
                    padding,
                    padding,
                    padding,
                    padding,
                )
                requireView()
                    .findViewById<LinearLayout>(ViewIds.llSplicing)
                    .setBackgroundColor(frameColorAdapter.getSelectedColor())
            }

            R.id.rb_frame3 -> {
                val padding = DisplayUtils.dp2px(mContext, 10f)
                requireView().findViewById<LinearLayout>(ViewIds.llSplicing).setPadding(
                    padding,
                    padding,
                    padding,
                    padding,
                )
                requireView()
                    .findViewById<LinearLayout>(ViewIds.llSplicing)
                    .setBackgroundColor(frameColorAdapter.getSelectedColor())
            }
        }
    }

    /**
     * Reverses showFramePanel: hides the frame panel, re-anchors the scroll view above the bottom
     * bar and slides the bar back in.
     */
    private fun showSplicingPanel(v: View) {
        hideWithAnimation(requireView().findViewById<View>(ViewIds.llSplicingFrame))
        requireView().findViewById<HorizontalScrollView>(ViewIds.hsvSplicing).run {
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomToTop = R.id.ll_splicing_bottom
            setLayoutParams(layoutParams)
        }
        requireView().findViewById<LinearLayout>(ViewIds.llSplicingBottom).startAnimation(
            AnimationUtils.loadAnimation(mContext, R.anim.down_in),
        )
    }

    /**
     * The view is set GONE only when the animation ends, through AnimationEndHider, so the
     * slide-out stays visible instead of being cut off.
     */
    private fun hideWithAnimation(view: View) {
        val animation =
            AnimationUtils.loadAnimation(mContext, R.anim.down_out).apply {
                setAnimationListener(AnimationEndHider(view))
            }
        view.startAnimation(animation)
    }

    /**
     * Confirm reuses cancel's handler, because frame changes were already applied as they were
     * chosen.
     */
    private fun onFrameButtonClick(view: View) {
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btnFrameCancel).callOnClick()
    }

    /**
     * Padding and background are removed so the handle limits are measured against the bare
     * thumbnails rather than the frame.
     */
    private fun showCutPanel(view: View) {
        requireView()
            .findViewById<LinearLayout>(ViewIds.llSplicingBottom)
            .startAnimation(
                AnimationUtils.loadAnimation(mContext, R.anim.down_out),
            )
        requireView().findViewById<RelativeLayout>(ViewIds.rlSplicingFrameCut).run {
            visibility = View.VISIBLE
            startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_in))
        }
        requireView().findViewById<LinearLayout>(ViewIds.llSplicing).setPadding(0, 0, 0, 0)
        requireView().findViewById<LinearLayout>(ViewIds.llSplicing).setBackgroundColor(0)
        requireView().findViewById<ImageView>(ViewIds.ivCutTop).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(ViewIds.ivCutBottom).visibility = View.VISIBLE
        // Limits are measured only when either one is zero. Posting to the bottom handle defers
        // the measurement until after layout, when its height is known.
        if (topLimitY == 0f || bottomLimitY == 0f) {
            val padding = DisplayUtils.dp2px(mContext, 6f)
            requireView().findViewById<ImageView>(ViewIds.ivCutBottom).post { setInitialFramePositions(padding) }
        }
    }

    private fun setInitialFramePositions(padding: Int) {
        // For example, a strip at y 200 with height 640, a 40 px handle and 6 px padding give
        // topLimitY 194 and bottomLimitY 200 + 640 - 40 + 6 = 806, so each handle sits just
        // outside the strip.
        topLimitY = requireView().findViewById<LinearLayout>(ViewIds.llSplicing).y - padding.toFloat()
        bottomLimitY =
            requireView().findViewById<LinearLayout>(ViewIds.llSplicing).y +
            requireView().findViewById<LinearLayout>(ViewIds.llSplicing).height -
            requireView().findViewById<ImageView>(ViewIds.ivCutBottom).height +
            padding
        requireView().findViewById<ImageView>(ViewIds.ivCutTop).y = topLimitY
        requireView().findViewById<ImageView>(ViewIds.ivCutBottom).y = bottomLimitY
    }

    /**
     * Closes the cut panel and hides the handles. The frame padding and color chosen by the
     * checked radio button are restored, because showCutPanel removed them.
     */
    private fun onCutClick(view: View) {
        hideWithAnimation(requireView().findViewById<View>(ViewIds.rlSplicingFrameCut))
        requireView().findViewById<HorizontalScrollView>(ViewIds.hsvSplicing).run {
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomToTop = R.id.ll_splicing_bottom
            setLayoutParams(layoutParams)
        }
        requireView().findViewById<LinearLayout>(ViewIds.llSplicingBottom).startAnimation(
            AnimationUtils.loadAnimation(mContext, R.anim.down_in),
        )
        requireView().findViewById<ImageView>(ViewIds.ivCutTop).visibility = View.GONE
        requireView().findViewById<ImageView>(ViewIds.ivCutBottom).visibility = View.GONE
        when {
            requireView().findViewById<RadioButton>(ViewIds.rbFrame1).isChecked -> {
                requireView().findViewById<LinearLayout>(ViewIds.llSplicing).setPadding(0, 0, 0, 0)
                requireView().findViewById<LinearLayout>(ViewIds.llSplicing).setBackgroundColor(0)
            }

            requireView().findViewById<RadioButton>(ViewIds.rbFrame2).isChecked -> {
                val padding = DisplayUtils.dp2px(mContext, 5f)
                requireView()
                    .findViewById<LinearLayout>(ViewIds.llSplicing)
                    .setPadding(padding, padding, padding, padding)
                requireView()
                    .findViewById<LinearLayout>(ViewIds.llSplicing)
                    .setBackgroundColor(
                        frameColorAdapter.getSelectedColor(),
                    )
            }

            requireView().findViewById<RadioButton>(ViewIds.rbFrame3).isChecked -> {
                val padding = DisplayUtils.dp2px(mContext, 10f)
                requireView()
                    .findViewById<LinearLayout>(ViewIds.llSplicing)
                    .setPadding(padding, padding, padding, padding)
                requireView()
                    .findViewById<LinearLayout>(ViewIds.llSplicing)
                    .setBackgroundColor(
                        frameColorAdapter.getSelectedColor(),
                    )
            }
        }
    }

    /**
     * Cancel runs first, so the crop is computed after the frame padding returns; the handles are
     * only hidden, so their positions still hold the cut.
     */
    private fun onConfirmClick(view: View) {
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btnCutCancel).callOnClick()
        cropThumbnails()
    }

    // Crops every thumbnail to the part between the top and bottom handles.
    private fun cropThumbnails() {
        // When neither handle has moved there is nothing to crop, and the limits are kept so the
        // next opening skips re-measuring.
        if (requireView()
                .findViewById<ImageView>(
                    ViewIds.ivCutTop,
                ).y == topLimitY &&
            requireView().findViewById<ImageView>(ViewIds.ivCutBottom).y == bottomLimitY
        ) {
            return
        }
        // Ratios are the fractions of the handle span cut from the top and from the bottom. With
        // limits 194 and 806 (span 612), the top handle at 255 and the bottom handle at 700, they
        // are about 0.0997 and 0.173. A 640 px bitmap then keeps rows from y 63 with a height of
        // 466.
        val limitHeight = bottomLimitY - topLimitY
        val cropRatio = (requireView().findViewById<ImageView>(ViewIds.ivCutTop).y - topLimitY) / limitHeight
        val bottomCropRatio =
            (bottomLimitY - requireView().findViewById<ImageView>(ViewIds.ivCutBottom).y) / limitHeight
        // A failing thumbnail is caught, for example one whose computed height is not positive.
        // Thumbnails after it stay uncropped, and the limits are still reset below.
        try {
            val count = requireView().findViewById<LinearLayout>(ViewIds.llSplicing).childCount
            if (count > 0) {
                for (i in 0 until count) {
                    val imageView = requireView().findViewById<LinearLayout>(ViewIds.llSplicing).getChildAt(i) as ImageView
                    // The bitmap read here is the one currently shown: the scaled copy from
                    // buildThumbnails, or the result of an earlier crop.
                    val bitmap = (imageView.drawable as BitmapDrawable).bitmap
                    val y = (bitmap.height * cropRatio).toInt()
                    val height = (bitmap.height - y - (bitmap.height * bottomCropRatio)).toInt()
                    // Each crop starts from the bitmap currently shown, so repeated cuts compound;
                    // the view takes the cut height.
                    imageView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, y, bitmap.width, height))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Zeroing the limits makes the next showCutPanel re-measure against the now shorter strip
        // and place the handles at its new edges.
        topLimitY = 0f
        bottomLimitY = 0f
    }

    /**
     * The content is at least one screen wide, so a few narrow thumbnails still fill the scroll
     * area.
     */
    private fun applyMinimumWidth() {
        val relativeLayout = requireView().findViewById<RelativeLayout>(ViewIds.rlSplicingContent)
        relativeLayout
            .setMinimumWidth(
                DisplayUtils.getScreenWidth(
                    mContext,
                ),
            )
    }
}
