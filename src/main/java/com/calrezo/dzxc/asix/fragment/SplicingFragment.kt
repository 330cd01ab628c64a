/*
 * Builds a vertical strip of images from the media list, which the user can crop horizontally with
 * two draggable handles and surround with a colored frame. Decoding and scaling run on a
 * background thread. Each ImageView, and then the call that hides loading, is posted back to the
 * UI thread. A main bar, a cut panel and a frame panel take turns, switched with slide animations.
 * leftLimitX and rightLimitX are shared: measured once the cut panel is laid out, read by drag
 * clamping and cropping, and reset to zero after a crop.
 */
package com.calrezo.dzxc.asix.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.blankj.utilcode.util.ThreadUtils
import com.chad.library.adapter.base.BaseQuickAdapter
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
 * Each entry's path is decoded into one image of the strip, in list order.
 */
class SplicingFragment(private val mediaList: ArrayList<MediaModel>) : BaseFragment() {
    /**
     * Leftmost x the left handle may reach, in its parent's coordinates; 0 means not yet measured,
     * which makes showCutPanel measure it.
     */
    private var leftLimitX = 0f
    /**
     * Rightmost x for the right handle's left edge; reset to 0 together with leftLimitX after
     * every crop that changes something.
     */
    private var rightLimitX = 0f

    /**
     * Assigned in setupFrameColorList during initViews; the click handlers that read it can only
     * fire after that.
     */
    private lateinit var frameColorAdapter: FrameColorAdapter
    override val layoutId: Int get() = R.layout.fragment_vertical

    /**
     * Decoding starts on a background thread while the rest of the setup runs; the handles and the
     * color list only attach listeners and do not need the images.
     */
    override fun initViews()  {
        reloadFrameImages()

        setupTouchHandles()
        setupFrameColorList()

        // Posted so the minimum height is set once the content view is attached, not during
        // initViews itself.
        requireView().findViewById<RelativeLayout>(ViewIds.rl_splicing_content).post({
            adjustFrameHeight()
        })
    }



    private fun adjustFrameHeight() {
        // Keeps the content area at least half the screen tall, e.g. 1200 px on a 2400 px screen,
        // even when only a few images are loaded.
        requireView().findViewById<RelativeLayout>(ViewIds.rl_splicing_content).minimumHeight =
                DisplayUtils.getScreenHeight(mContext) / 2
    }

    private fun reloadFrameImages() {
        // Clears earlier images so that a reload does not append to them.
        requireView().findViewById<LinearLayout>(ViewIds.ll_splicing).removeAllViews()
        showLoading("")

        // Only the decoding and scaling happen here; every change to the view tree is posted back
        // from buildFrameImages.
        Thread(Runnable {
            buildFrameImages()
        }).start()
    }

    private fun buildFrameImages() {
        // Each image is shown at half the screen width, e.g. 540 px on a 1080 px screen.
        val frameWidth = DisplayUtils.getScreenWidth(mContext) / 2f

        for (media in mediaList) {
            val bitmap = BitmapLoader.loadBitmap(media.path)
            val imageView = ImageView(mContext)
            // -2 is WRAP_CONTENT, so the height follows the scaled bitmap.
            imageView.layoutParams = LinearLayout.LayoutParams(frameWidth.toInt(), -2)
            imageView.scaleType = ImageView.ScaleType.FIT_XY

            // Uniform scale to the frame width: on a 1080 px screen a 2160x1440 bitmap gets 0.25
            // and becomes 540x360, keeping its aspect ratio.
            val scale = frameWidth / bitmap.width
            val matrix = Matrix()
            matrix.postScale(scale, scale)
            imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true))

            // Each view is posted as soon as its bitmap is ready, so the images appear one at a
            // time in list order.
            ThreadUtils.runOnUiThread(Runnable {
                addFrameImage(imageView)
            })
        }

        // Queued after every per-image post, so loading is hidden once those adds have been handed
        // to the UI thread.
        ThreadUtils.runOnUiThread(Runnable {
            onFramesLoaded()
        })
    }

    private fun addFrameImage(imageView: ImageView) {
        // Uses the nullable view, so a post that runs after the fragment's view is gone does
        // nothing instead of throwing as requireView would.
        view?.findViewById<LinearLayout>(ViewIds.ll_splicing)?.addView(imageView)
    }

    private fun onFramesLoaded() {
        hideLoading()
    }

    /**
     * Slides the view out with down_out, and ViewHideListener sets it GONE when the animation
     * ends.
     */
    private fun animateOut(view: View) {
        val anim = AnimationUtils.loadAnimation(mContext, R.anim.down_out)
        anim.setAnimationListener(ViewHideListener(view))
        view.startAnimation(anim)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchHandles() {
        // Holds the touch x from ACTION_DOWN; the Ref lets the listener lambda keep that value
        // between events.
        val leftDown = Ref.FloatRef()
        requireView().findViewById<ImageView>(ViewIds.iv_cut_left).setOnTouchListener { _, event ->
            val currentX = event.x
            // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE; other actions are consumed and
            // ignored.
            if (event.action == 0) {
                leftDown.element = event.x
            } else if (event.action == 2) {
                // event.x is relative to the handle, which moves with the finger, so this is the
                // shift that keeps the grab point under the finger: grabbed at 20 and now at 35,
                // the handle moves 15 px right.
                val newX = currentX - leftDown.element
                // Clamped between leftLimitX and one handle width before the right handle, so the
                // two handles never overlap.
                if (requireView().findViewById<ImageView>(ViewIds.iv_cut_left).x + newX < leftLimitX) {
                    requireView().findViewById<ImageView>(ViewIds.iv_cut_left).x = leftLimitX
                } else if (requireView().findViewById<ImageView>(ViewIds.iv_cut_left).x + newX > requireView().findViewById<ImageView>(ViewIds.iv_cut_right).x - requireView().findViewById<ImageView>(ViewIds.iv_cut_left).width) {
                    requireView().findViewById<ImageView>(ViewIds.iv_cut_left).x =
                        requireView().findViewById<ImageView>(ViewIds.iv_cut_right).x - requireView().findViewById<ImageView>(ViewIds.iv_cut_left).width
                } else {
                    requireView().findViewById<ImageView>(ViewIds.iv_cut_left).x += newX
                }
            }
            // Returning true consumes ACTION_DOWN, which is what makes the later move events
            // arrive at this listener.
            true
        }

        val rightDown = Ref.FloatRef()
        requireView().findViewById<ImageView>(ViewIds.iv_cut_right).setOnTouchListener { _, event ->
            val currentX = event.x
            if (event.action == 0) {
                rightDown.element = event.x
            } else if (event.action == 2) {
                // Same delta as for the left handle, clamped between the left handle's right edge
                // and rightLimitX.
                val newX = currentX - rightDown.element
                if (requireView().findViewById<ImageView>(ViewIds.iv_cut_right).x + newX > rightLimitX) {
                    requireView().findViewById<ImageView>(ViewIds.iv_cut_right).x = rightLimitX
                } else if (requireView().findViewById<ImageView>(ViewIds.iv_cut_right).x + newX < requireView().findViewById<ImageView>(ViewIds.iv_cut_left).x + requireView().findViewById<ImageView>(ViewIds.iv_cut_left).width) {
                    requireView().findViewById<ImageView>(ViewIds.iv_cut_right).x =
                        requireView().findViewById<ImageView>(ViewIds.iv_cut_left).x + requireView().findViewById<ImageView>(ViewIds.iv_cut_left).width
                } else {
                    requireView().findViewById<ImageView>(ViewIds.iv_cut_right).x += newX
                }
            }
            true
        }

        // The cut panel opens, closes and confirms through these three buttons.
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.qib_cut).setOnClickListener { showCutPanel(it) }
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.qib_cut_close).setOnClickListener { onFrameCutClick(it) }
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.qib_cut_confirm).setOnClickListener { onConfirmClick(it) }
    }

    private fun showCutPanel(v: View) {
        // The main bar only slides out here; it is not set GONE, while the cut panel is made
        // visible and slides in.
        requireView().findViewById<LinearLayout>(ViewIds.ll_splicing_bottom)
            .startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_out))
        requireView().findViewById<RelativeLayout>(ViewIds.rl_splicing_frame_cut).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(ViewIds.rl_splicing_frame_cut)
            .startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_in))

        // Padding and background are dropped so the handles line up with the bare images;
        // onFrameCutClick restores them from the checked style.
        requireView().findViewById<LinearLayout>(ViewIds.ll_splicing).setPadding(0, 0, 0, 0)
        requireView().findViewById<LinearLayout>(ViewIds.ll_splicing).setBackgroundColor(0)

        requireView().findViewById<ImageView>(ViewIds.iv_cut_left).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(ViewIds.iv_cut_right).visibility = View.VISIBLE

        // Handle limits are measured once, after layout
        if (leftLimitX == 0f || rightLimitX == 0f) {
            // Extra reach past the strip on each side, so a handle at its limit sits just outside
            // the images.
            val frameMargin = DisplayUtils.dp2px(mContext, 6.0f)
            // Posted on the right handle so it runs after the now visible handles are laid out and
            // have a width.
            requireView().findViewById<ImageView>(ViewIds.iv_cut_right).post(Runnable { positionHandles(frameMargin) })
        }
    }

    private fun positionHandles(frameMargin: Int) {
        // Example: a strip at x 270 and 540 wide, a right handle 40 wide and a margin of 18 px
        // give limits 252 and 788; both handles start at their limits, which means no crop.
        leftLimitX = requireView().findViewById<LinearLayout>(ViewIds.ll_splicing).x - frameMargin
        rightLimitX = requireView().findViewById<LinearLayout>(ViewIds.ll_splicing).x + requireView().findViewById<LinearLayout>(ViewIds.ll_splicing).width - requireView().findViewById<ImageView>(ViewIds.iv_cut_right).width + frameMargin
        requireView().findViewById<ImageView>(ViewIds.iv_cut_left).x = leftLimitX
        requireView().findViewById<ImageView>(ViewIds.iv_cut_right).x = rightLimitX
    }

    /**
     * Closes the cut panel, hides the handles and reapplies the frame style that showCutPanel
     * stripped, with the same thicknesses as onFrameStyleChecked.
     */
    private fun onFrameCutClick(v: View) {
        animateOut(requireView().findViewById<View>(ViewIds.rl_splicing_frame_cut))
        requireView().findViewById<LinearLayout>(ViewIds.ll_splicing_bottom)
            .startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_in))

        requireView().findViewById<ImageView>(ViewIds.iv_cut_left).visibility = View.GONE
        requireView().findViewById<ImageView>(ViewIds.iv_cut_right).visibility = View.GONE

        // If no radio button is checked, padding and background stay as showCutPanel left them.
        when {
            requireView().findViewById<RadioButton>(ViewIds.rb_frame1).isChecked -> {
                requireView().findViewById<LinearLayout>(ViewIds.ll_splicing).setPadding(0, 0, 0, 0)
                requireView().findViewById<LinearLayout>(ViewIds.ll_splicing).setBackgroundColor(0)
            }
            requireView().findViewById<RadioButton>(ViewIds.rb_frame2).isChecked -> {
                val frameMargin = DisplayUtils.dp2px(mContext, 5.0f)
                requireView().findViewById<LinearLayout>(ViewIds.ll_splicing).setPadding(frameMargin, frameMargin, frameMargin, frameMargin)
                requireView().findViewById<LinearLayout>(ViewIds.ll_splicing).setBackgroundColor(frameColorAdapter.getSelectedColor())
            }
            requireView().findViewById<RadioButton>(ViewIds.rb_frame3).isChecked -> {
                val frameMargin = DisplayUtils.dp2px(mContext, 10.0f)
                requireView().findViewById<LinearLayout>(ViewIds.ll_splicing).setPadding(frameMargin, frameMargin, frameMargin, frameMargin)
                requireView().findViewById<LinearLayout>(ViewIds.ll_splicing).setBackgroundColor(frameColorAdapter.getSelectedColor())
            }
        }
    }

    private fun onConfirmClick(v: View) {
        // Runs the close path first; it only hides the handles, so their x positions are still
        // there for the crop to read.
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.qib_cut_close).callOnClick()
        cropFramesToHandles()
    }

    // Crops every image to the horizontal fraction between the two handles
    private fun cropFramesToHandles() {
        // Both handles at their limits means there is nothing to crop; the limits are then kept,
        // so the next cut panel does not measure them again.
        if (requireView().findViewById<ImageView>(ViewIds.iv_cut_left).x == leftLimitX &&
            requireView().findViewById<ImageView>(ViewIds.iv_cut_right).x == rightLimitX) return

        // Offsets are fractions of the handle range: limits 252 and 788 (range 536) with the left
        // handle at 386 give 134 / 536 = 0.25; the right offset is measured in from rightLimitX
        // the same way.
        val leftOffset = (requireView().findViewById<ImageView>(ViewIds.iv_cut_left).x - leftLimitX) / (rightLimitX - leftLimitX)
        val rightOffset = (rightLimitX - requireView().findViewById<ImageView>(ViewIds.iv_cut_right).x) / (rightLimitX - leftLimitX)

        // Any exception, such as a failed cast or createBitmap rejecting a width that rounds to
        // zero or below, ends the whole loop; images already cropped stay cropped, and the limits
        // are still reset.
        try {
            val childCount = requireView().findViewById<LinearLayout>(ViewIds.ll_splicing).childCount
            for (i in 0 until childCount) {
                val imageView = requireView().findViewById<LinearLayout>(ViewIds.ll_splicing).getChildAt(i) as ImageView
                val bitmap = (imageView.drawable as BitmapDrawable).bitmap
                val left = (bitmap.width * leftOffset).toInt()
                // For a 540px-wide bitmap and offsets of 0.25, the crop keeps x 135 with width
                // 270, and the view takes that width. It crops the bitmap already shown, so
                // repeated confirms compound.
                imageView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                imageView.setImageBitmap(Bitmap.createBitmap(bitmap, left, 0, (bitmap.width - left - bitmap.width * rightOffset).toInt(), bitmap.height))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reset so the next showCutPanel measures again against the strip, whose width may have
        // changed with the cropped images.
        leftLimitX = 0f
        rightLimitX = 0f
    }

    /**
     * Exposes the strip that holds the images, with its current padding and background, to callers
     * outside the fragment.
     */
    fun getSplicingLayout(): View = requireView().findViewById(ViewIds.ll_splicing)

    private fun setupFrameColorList() {
        // The order of getFrameColors gives each color its adapter position.
        frameColorAdapter = FrameColorAdapter(getFrameColors()).apply {
            setOnItemClickListener { adapter, view, position -> onFrameColorItemClick(adapter, view, position) }
        }

        // Orientation 0 is HORIZONTAL, so the swatches scroll sideways.
        requireView().findViewById<RecyclerView>(ViewIds.rv_frame_color).layoutManager = LinearLayoutManager(mContext, 0, false)
        requireView().findViewById<RecyclerView>(ViewIds.rv_frame_color).adapter = frameColorAdapter
        ((requireView().findViewById<RecyclerView>(ViewIds.rv_frame_color).getItemAnimator()) as SimpleItemAnimator).setSupportsChangeAnimations(false)

        // The frame panel opens, closes and confirms through these buttons; a style takes effect
        // as soon as its radio button is checked.
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.qib_frame).setOnClickListener { showSplicingFrame(it) }
        requireView().findViewById<RadioGroup>(ViewIds.rg_frame).setOnCheckedChangeListener { group, checkedId ->
            onFrameStyleChecked(group, checkedId)
        }
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.qib_frame_close).setOnClickListener { showSplicingBottom(it) }
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.qib_frame_confirm).setOnClickListener { triggerPrimaryClick(it) }
    }

    /**
     * Sixteen swatch colors, with white and black first.
     */
    private fun getFrameColors(): ArrayList<Int> = arrayListOf(
        Color.WHITE, Color.BLACK, Color.parseColor("#44D7B6"), Color.parseColor("#FA6400"),
        Color.parseColor("#F7B500"), Color.parseColor("#F71100"), Color.parseColor("#0091FF"),
        Color.parseColor("#6236FF"), Color.parseColor("#B620E0"), Color.parseColor("#2035E0"),
        Color.parseColor("#44FF00"), Color.parseColor("#3ECAF7"), Color.parseColor("#3EF7CB"),
        Color.parseColor("#FAC400"), Color.parseColor("#F0FA00"), Color.parseColor("#0089FA")
    )

    private fun onFrameColorItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // onFrameCutClick and onFrameStyleChecked read this selection back through
        // getSelectedColor.
        frameColorAdapter.setSelectedPosition(position)
        // With rb_frame1 checked the strip has no frame, so the color is only stored and shows
        // once a framed style is chosen.
        if (!requireView().findViewById<RadioButton>(ViewIds.rb_frame1).isChecked) {
            requireView().findViewById<LinearLayout>(ViewIds.ll_splicing).setBackgroundColor(frameColorAdapter.getItem(position))
        }
    }

    private fun showSplicingFrame(v: View) {
        requireView().findViewById<LinearLayout>(ViewIds.ll_splicing_bottom)
            .startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_out))
        // The frame panel is made visible before it slides in; the main bar only animates out.
        requireView().findViewById<LinearLayout>(ViewIds.ll_splicing_frame).visibility = View.VISIBLE

        val param = requireView().findViewById<ScrollView>(ViewIds.sv_splicing).layoutParams as ConstraintLayout.LayoutParams
        // Anchors the scroll view's bottom to the frame panel so the panel does not cover the
        // images; assigning the params back is what makes the new constraint take effect.
        param.bottomToTop = R.id.ll_splicing_frame
        requireView().findViewById<ScrollView>(ViewIds.sv_splicing).layoutParams = param

        requireView().findViewById<LinearLayout>(ViewIds.ll_splicing_frame)
            .startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_in))
    }

    private fun onFrameStyleChecked(group: RadioGroup, checkedId: Int) {
        // Previews the style at once: the padding is the frame thickness, and the strip's
        // background shows through it as the frame color; rb_frame1 removes both.
        when (checkedId) {
            R.id.rb_frame1 -> {
                requireView().findViewById<LinearLayout>(ViewIds.ll_splicing).setPadding(0, 0, 0, 0)
                requireView().findViewById<LinearLayout>(ViewIds.ll_splicing).setBackgroundColor(0)
            }
            R.id.rb_frame2 -> {
                val frameMargin = DisplayUtils.dp2px(mContext, 5.0f)
                requireView().findViewById<LinearLayout>(ViewIds.ll_splicing).setPadding(frameMargin, frameMargin, frameMargin, frameMargin)
                requireView().findViewById<LinearLayout>(ViewIds.ll_splicing).setBackgroundColor(frameColorAdapter.getSelectedColor())
            }
            R.id.rb_frame3 -> {
                val frameMargin = DisplayUtils.dp2px(mContext, 10.0f)
                requireView().findViewById<LinearLayout>(ViewIds.ll_splicing).setPadding(frameMargin, frameMargin, frameMargin, frameMargin)
                requireView().findViewById<LinearLayout>(ViewIds.ll_splicing).setBackgroundColor(frameColorAdapter.getSelectedColor())
            }
        }
    }

    private fun showSplicingBottom(v: View) {
        // The frame panel is set GONE when its slide-out ends, and the scroll view is anchored to
        // the main bar again.
        animateOut(requireView().findViewById<View>(ViewIds.ll_splicing_frame))

        val param = requireView().findViewById<ScrollView>(ViewIds.sv_splicing).layoutParams as ConstraintLayout.LayoutParams
        param.bottomToTop = R.id.ll_splicing_bottom
        requireView().findViewById<ScrollView>(ViewIds.sv_splicing).layoutParams = param

        requireView().findViewById<LinearLayout>(ViewIds.ll_splicing_bottom)
            .startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.down_in))
    }

    /**
     * Style and color already took effect when they were chosen, so confirm follows the same path
     * as the close button.
     */
    private fun triggerPrimaryClick(v: View) {
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.qib_frame_close).callOnClick()
    }
}
