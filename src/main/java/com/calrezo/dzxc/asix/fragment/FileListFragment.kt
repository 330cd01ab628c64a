/*
 * Lists file entries from FileRepository in a RecyclerView: all entries when parentId is 0,
 * otherwise the children of parentId. The query runs on a background thread. With pickMode 1, rows
 * expose copy, move, delete, details and a check toggle; with pickMode 2, tapping a row opens the
 * file; any other value wires no listeners. An action button stores selectedFile and
 * lastClickedView and calls triggerAction. onLazyInit then reads lastClickedView and either
 * launches SelectActivity, confirms a delete, or shows details. Copy and move results return a
 * target directory under "movePath".
 */
package com.calrezo.dzxc.asix.fragment

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.calrezo.dzxc.asix.App
import com.calrezo.dzxc.asix.ViewIds
import com.calrezo.dzxc.asix.activity.SelectActivity
import com.calrezo.dzxc.asix.adapter.FileAdapter
import com.calrezo.dzxc.asix.base.BaseFragment
import com.calrezo.dzxc.asix.entity.FileBean
import com.calrezo.dzxc.asix.util.FileOpenUtils
import com.calrezo.dzxc.asix.util.FileRepository
import com.calrezo.dzxc.asix.util.FileUtils
import com.calrezo.dzxc.asix.view.DetailsDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.zhima.yingshi.asix.R
import java.io.File
import kotlin.concurrent.thread

class FileListFragment(parentId: Int, pickMode: Int) : BaseFragment() {
    private val parentId: Int = parentId
    private val pickMode: Int = pickMode

    /**
     * Replaced whole by the background load, and that same list is then handed to the adapter.
     */
    var fileList: ArrayList<FileBean> = ArrayList()
    val adapter = FileAdapter(ArrayList())
    /**
     * Set only by an action-button click in pickMode 1. The copy, move, delete and details paths
     * all read it, so they require that a click came first.
     */
    lateinit var selectedFile: FileBean
    // Child view clicked last; decides which file action onLazyInit runs
    var lastClickedView: View? = null
    // Registered while the fragment is created, as androidx requires; launched from onLazyInit
    private val copyLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onCopyResult(it) }
    private val moveLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onMoveResult(it) }

    override val layoutId: Int get() = R.layout.fragment_wj

    override fun initViews() {
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
            .layoutManager = LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        loadFiles()
        // Only modes 1 and 2 attach listeners, so rows in any other mode do not react to taps.
        when (pickMode) {
            1 -> {
                adapter.addChildClickViewIds(
                    R.id.qtv1, R.id.qtv3, R.id.qtv4, R.id.qtv5, R.id.iv_item_home_file_check
                )
                adapter.setOnItemChildClickListener { itemAdapter, view, pos -> onItemChildClick(itemAdapter, view, pos) }
            }
            2 -> {
                adapter.setOnItemClickListener { itemAdapter, view, pos -> onItemClick(itemAdapter, view, pos) }
            }
        }
    }

    override fun onLazyInit() {
        super.onLazyInit()
        // Every lazy init clears the check mark before handling the pending action.
        adapter.setCheckedPosition(-1)
        when (lastClickedView?.id) {
            R.id.qtv1 -> {
                val launcher = copyLauncher
                launcher.launch(Intent(activity, SelectActivity::class.java))
            }
            R.id.qtv3 -> {
                val launcher = moveLauncher
                launcher.launch(Intent(activity, SelectActivity::class.java))
            }
            R.id.qtv4 -> {
                showDeleteConfirm(QMUIDialogAction.ActionListener { dialog, index -> onDeleteConfirmed(dialog, index) })
            }
            R.id.qtv5 -> {
                val dialog = DetailsDialog(activity)
                dialog.setFmodel(selectedFile)
                dialog.show()
            }
        }
        // Cleared so that a later onLazyInit without a new click runs no file action.
        lastClickedView = null
    }

    private fun loadFiles() {
        showLoading("加载中")
        // The query runs off the main thread; only the adapter update is posted back to the UI
        // thread, and only while the fragment still has its activity.
        thread {
            val list = if (parentId == 0) {
                FileRepository.getInstance(App.getContext()).queryAll(0)
            } else {
                FileRepository.getInstance(App.getContext()).queryByParent(parentId)
            }
            fileList = list as ArrayList<FileBean>
            activity?.runOnUiThread {
                adapter.setNewInstance(fileList)
                adapter.setEmptyView(R.layout.enptyview)
                hideLoading()
            }
        }
    }

    private fun showDeleteConfirm(listener: QMUIDialogAction.ActionListener) {
        val builder = QMUIDialog.MessageDialogBuilder(activity)
        builder.setMessage("确定删除选中文件或文件夹（包含文件夹里的内容）吗？")
        // Cancel only dismisses the dialog; confirm goes to the supplied listener, which dismisses
        // the dialog itself before deleting.
        builder.addAction("取消") { dialog, _ -> dialog.dismiss() }
            .addAction("确定", listener).show()
    }

    /**
     * When the result is OK but carries no data, the method returns without any toast. An empty
     * "movePath" shows an error toast instead.
     */
    private fun onCopyResult(result: ActivityResult) {
        val msg: String
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data ?: return
            val targetDir = data.getStringExtra("movePath")
            if (TextUtils.isEmpty(targetDir)) {
                Toast.makeText(activity, "选择目录有误！", 1).show()
                return
            }
            // The target keeps the original name, for example "/sdcard/Dest" and "a.txt" give
            // "/sdcard/Dest/a.txt".
            val newPath = "$targetDir/${selectedFile.name}"
            // A regular file is copied with copyFile; anything else, including a directory, goes
            // through copyDir. The source stays, so the list is left unchanged.
            val success = if (File(selectedFile.path).isFile) {
                FileUtils.copyFile(File(selectedFile.path).absolutePath, newPath)
            } else {
                FileUtils.copyDir(File(selectedFile.path).absolutePath, newPath)
            }
            msg = if (success) "copy成功！" else "copy失败！"
        } else {
            msg = "您取消了操作！"
        }
        Toast.makeText(activity, msg, 1).show()
    }

    private fun onMoveResult(result: ActivityResult) {
        val msg: String
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data ?: return
            val targetDir = data.getStringExtra("movePath")
            if (TextUtils.isEmpty(targetDir)) {
                Toast.makeText(activity, "选择目录有误！", 1).show()
                return
            }
            val newPath = "$targetDir/${selectedFile.name}"
            val success = FileUtils.moveFile(File(selectedFile.path), newPath)
            if (success) {
                // After a successful move, the entry leaves this list, because it no longer lives
                // in this directory.
                adapter.remove(selectedFile)
                msg = "移动成功！"
            } else {
                msg = "移动失败！"
            }
        } else {
            msg = "您取消了操作！"
        }
        Toast.makeText(activity, msg, 1).show()
    }

    private fun onDeleteConfirmed(dialog: QMUIDialog, which: Int) {
        dialog.dismiss()
        // The same file-versus-directory split as in copy applies here; the row is removed only
        // when the delete reports success.
        val success = if (File(selectedFile.path).isFile) {
            FileUtils.deleteFile(File(selectedFile.path).absolutePath)
        } else {
            FileUtils.deleteDir(File(selectedFile.path).absolutePath)
        }
        if (success) {
            Toast.makeText(activity, "删除成功！", 1).show()
            adapter.remove(selectedFile)
        } else {
            Toast.makeText(activity, "删除失败！", 1).show()
        }
    }

    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, pos: Int) {
        // The check toggle keeps at most one row checked: with row 3 checked, tapping 3 clears it
        // to -1, and tapping 5 moves the check to 5.
        if (view.id == R.id.iv_item_home_file_check) {
            if (this.adapter.getCheckedPosition() == pos) this.adapter.setCheckedPosition(-1)
            else this.adapter.setCheckedPosition(pos)
        } else {
            // Any other registered button records the row and the view, then defers the actual
            // work to onLazyInit through triggerAction.
            selectedFile = (this.adapter.getItem(pos) as FileBean)
            lastClickedView = view
            triggerAction()
        }
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, pos: Int) {
        // In pickMode 2 a tap opens the entry by its stored path, with no selection state
        // involved.
        FileOpenUtils.openFile(activity, this.adapter.getItem(pos).path)
    }
}
