// The views of activity_image_tp by id, as the removed kotlin-android-extensions plugin gave them.
package kotlinx.android.synthetic.main.activity_image_tp

import android.app.Activity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zero.magicshow.stickers.StickerView
import com.zhima.yingshi.asix.R

/**
 * Each property runs findViewById again on every read, with no caching. Reading one before
 * setContentView, or on an activity whose layout lacks the id, finds no view.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
/**
 * The generic findViewById casts to the declared type, so the view under this id must be a
 * StickerView or a subclass.
 */
val Activity.svContent: StickerView get() = findViewById(R.id.svContent)
val Activity.iv_up: ImageView get() = findViewById(R.id.iv_up)
val Activity.iv_next: ImageView get() = findViewById(R.id.iv_next)
val Activity.tvAutoPlay: TextView get() = findViewById(R.id.tvAutoPlay)
val Activity.tvEdit: TextView get() = findViewById(R.id.tvEdit)
/**
 * The two RecyclerViews are separate lookups; neither shares an adapter or layout manager through
 * these properties.
 */
val Activity.recycler_view_auto_play: RecyclerView get() = findViewById(R.id.recycler_view_auto_play)
val Activity.recycler_view_edit: RecyclerView get() = findViewById(R.id.recycler_view_edit)
/**
 * bannerView and bannerView2 are distinct ids, both typed as FrameLayout.
 */
val Activity.bannerView: FrameLayout get() = findViewById(R.id.bannerView)
val Activity.bannerView2: FrameLayout get() = findViewById(R.id.bannerView2)
/**
 * rl_watermark and rl_text must be declared as ConstraintLayout, or a subclass, in the layout, or
 * the read fails on the cast.
 */
val Activity.rl_watermark: ConstraintLayout get() = findViewById(R.id.rl_watermark)
val Activity.rl_text: ConstraintLayout get() = findViewById(R.id.rl_text)
val Activity.etText: EditText get() = findViewById(R.id.etText)
val Activity.ivImage: ImageView get() = findViewById(R.id.ivImage)
val Activity.flContainer: FrameLayout get() = findViewById(R.id.flContainer)
/**
 * Each of the two panels has its own back and commit buttons as separate ids.
 */
val Activity.qibWatermarkBack: QMUIAlphaImageButton get() = findViewById(R.id.qibWatermarkBack)
val Activity.qibWatermarkCommit: QMUIAlphaImageButton get() = findViewById(R.id.qibWatermarkCommit)
val Activity.rvWatermark: RecyclerView get() = findViewById(R.id.rvWatermark)
val Activity.qibTextBack: QMUIAlphaImageButton get() = findViewById(R.id.qibTextBack)
val Activity.qibTextCommit: QMUIAlphaImageButton get() = findViewById(R.id.qibTextCommit)
val Activity.tvText: TextView get() = findViewById(R.id.tvText)
val Activity.rvTextColor: RecyclerView get() = findViewById(R.id.rvTextColor)
/**
 * sbAlpha and tvAlpha are read independently. Nothing here links the seek bar's value to the text.
 */
val Activity.sbAlpha: SeekBar get() = findViewById(R.id.sbAlpha)
val Activity.tvAlpha: TextView get() = findViewById(R.id.tvAlpha)
