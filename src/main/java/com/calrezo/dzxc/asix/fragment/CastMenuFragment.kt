/*
 * Shows the cast menu: a top bar with a right-side button, a network label, and buttons for home,
 * pictures, video, files and audio. Each click handler stores a numeric action code in
 * pendingAction and calls triggerAction. The action itself runs later in runPendingAction, which
 * onLazyInit posts to the top bar's message queue. The picture and video actions open a media
 * picker, and its result is routed by request code to ImageTPActivity or VideoTPActivity. The
 * picture, video and audio actions are refused with a toast while App reports no connected device.
 */
package com.calrezo.dzxc.asix.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ToastUtils
import com.calrezo.dzxc.asix.App
import com.calrezo.dzxc.asix.MainActivity
import com.calrezo.dzxc.asix.ViewIds
import com.calrezo.dzxc.asix.activity.AudioTPActivity
import com.calrezo.dzxc.asix.activity.ImageTPActivity
import com.calrezo.dzxc.asix.activity.MineActivity
import com.calrezo.dzxc.asix.activity.VideoTPActivity
import com.calrezo.dzxc.asix.activity.WjActivity
import com.calrezo.dzxc.asix.base.BaseFragment
import com.calrezo.dzxc.asix.entity.PickerMediaParameter
import com.calrezo.dzxc.asix.entity.PickerMediaResult
import com.calrezo.dzxc.asix.util.NetworkUtils
import com.calrezo.dzxc.asix.util.PermissionUtils
import com.calrezo.dzxc.asix.view.PickerMediaContract
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zhima.yingshi.asix.R
import lib.ui.util.helper.DisplayHelper
import org.jetbrains.anko.startActivity

class CastMenuFragment : BaseFragment() {
    // Action picked by the last click; -1 while nothing is pending
    private var pendingAction = -1
    /**
     * Assigned in initViews and null before then; the launch calls in runPendingAction use ?. so
     * they do nothing while it is still null.
     */
    private var pickerLauncher: ActivityResultLauncher<PickerMediaParameter>? = null

    override val layoutId: Int get() = R.layout.fragment_tp

    override fun initViews() {
        requireView().findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("投屏")
        requireView().findViewById<QMUITopBarLayout>(ViewIds.topBar)
            .addRightImageButton(R.mipmap.ic_mine, R.id.top_bar_right_image)
            .setOnClickListener { onMineClick(it) }

        // Pushes the network label below the status bar: the top margin is the status bar height
        // plus 8 dp. For example, a 24 px bar at density 3 gives 24 + 24 = 48 px.
        val lp = requireView().findViewById<TextView>(ViewIds.tvNetwork).layoutParams as ConstraintLayout.LayoutParams
        lp.topMargin = DisplayHelper.getStatusBarHeight(mContext) + DisplayHelper.dpToPx(mContext, 8)
        requireView().findViewById<TextView>(ViewIds.tvNetwork).layoutParams = lp

        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btnHome)
            .setOnClickListener { onHomeClick(it) }
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btnPicture)
            .setOnClickListener { onPictureClick(it) }
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btnVideo)
            .setOnClickListener { onVideoClick(it) }
        requireView().findViewById<ImageView>(ViewIds.ivFile)
            .setOnClickListener { onFileClick(it) }
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btnAudio)
            .setOnClickListener { onAudioClick(it) }

        // The request code set on launch (1 for pictures, 2 for video) is the only thing that
        // onPickerResult uses to pick the target activity.
        pickerLauncher = registerForActivityResult(PickerMediaContract()) { onPickerResult(it) }
    }

    override fun onLazyInit() {
        super.onLazyInit()
        // Posting defers the dispatch until the top bar's queue reaches it, so the action runs
        // after the current lazy-init pass and not inside it.
        requireView().findViewById<QMUITopBarLayout>(ViewIds.topBar).post { runPendingAction() }
    }

    override fun onResume() {
        super.onResume()
        // The label is refreshed on every resume, so it shows the network as it is when the user
        // returns to this screen.
        requireView().findViewById<TextView>(ViewIds.tvNetwork).text = "当前网络：${NetworkUtils.getNetworkName(mContext)}"
    }

    /**
     * Maps the code stored by the last click to an action: 1 home, 2 picture picker (up to 20
     * items), 3 video picker (1 item), 4 file browser after a storage permission, 5 audio cast, 6
     * mine screen.
     */
    private fun runPendingAction() {
        if (pendingAction == -1) return
        when (pendingAction) {
            1 -> (mActivity as MainActivity).showHome()
            2 -> pickerLauncher?.launch(PickerMediaParameter().picture().max(20).requestCode(1))
            3 -> pickerLauncher?.launch(PickerMediaParameter().video().max(1).requestCode(2))
            // WjActivity is started only from the permission callback and is never started
            // directly here.
            4 -> PermissionUtils.requestPermissions(requireActivity(), { startWjActivity() }, "android.permission.MANAGE_EXTERNAL_STORAGE")
            5 -> requireActivity().startActivity<AudioTPActivity>()
            6 -> requireActivity().startActivity<MineActivity>()
        }
        // The code is cleared after dispatch, so a later onLazyInit without a new click does
        // nothing. An unrecognised code is also just cleared.
        pendingAction = -1
    }

    private fun startWjActivity() {
        val intent = Intent(context, WjActivity::class.java)
        intent.putExtra("type", 2)
        startActivity(intent)
    }

    private fun onMineClick(view: View) {
        pendingAction = 6
        triggerAction()
    }

    private fun onHomeClick(view: View) {
        pendingAction = 1
        triggerAction()
    }

    private fun onPictureClick(view: View) {
        // When no device is connected, the handler returns before touching pendingAction, so no
        // action is queued.
        if (!App.getContext().deviceConnected) {
            ToastUtils.showShort("请先连接设备")
            return
        }
        pendingAction = 2
        triggerAction()
    }

    private fun onVideoClick(view: View) {
        if (!App.getContext().deviceConnected) {
            ToastUtils.showShort("请先连接设备")
            return
        }
        pendingAction = 3
        triggerAction()
    }

    private fun onFileClick(view: View) {
        pendingAction = 4
        triggerAction()
    }

    private fun onAudioClick(view: View) {
        if (!App.getContext().deviceConnected) {
            ToastUtils.showShort("请先连接设备")
            return
        }
        pendingAction = 5
        triggerAction()
    }

    private fun onPickerResult(result: PickerMediaResult) {
        // If isPicker is false, nothing is started; request codes other than 1 and 2 are also
        // ignored.
        if (!result.isPicker) return
        when (result.requestCode) {
            1 -> requireActivity().startActivity<ImageTPActivity>(
                "MODEL_LIST" to result.resultData
            )
            2 -> requireActivity().startActivity<VideoTPActivity>(
                "MODEL_LIST" to result.resultData
            )
        }
    }
}
