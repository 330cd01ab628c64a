/*
 * Finds document files on device storage and lists them under tabs that filter by type. init
 * builds both lists and then asks for storage permission, and the permission callback starts a
 * recursive scan on a background thread that collects files whose extension is in docExtensions
 * into scannedList. Back on the UI thread the results move into fileList, replace the contents of
 * the FileCache list and are handed to listAdapter. Tapping a filter tab rebuilds the shown list
 * from fileList, while tapping a row or its cast button only shows a toast with the file's path.
 */
package com.calrezo.dzxc.asix.activity

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.FileUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calrezo.dzxc.asix.App
import com.calrezo.dzxc.asix.ViewIds
import com.calrezo.dzxc.asix.adapter.BaseTextAdapter
import com.calrezo.dzxc.asix.base.BaseActivity
import com.calrezo.dzxc.asix.util.FileCache
import com.calrezo.dzxc.asix.util.PermissionUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zhima.yingshi.asix.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File
import java.util.ArrayList
import java.util.Locale

class FileTPActivity : BaseActivity() {
    /**
     * Holds the full result of the scan; the first tab shows it as is, and every other tab filters
     * from it.
     */
    private val fileList = ArrayList<File>()
    // Filled by the background scan; fileList, which the tabs read, takes it on the UI thread
    private val scannedList = ArrayList<File>()
    /**
     * Lowercase extensions the scan keeps; the tab filters and row icons only tell these apart.
     */
    private var docExtensions = arrayListOf("txt", "doc", "docx", "ppt", "pptx", "pdf", "xls", "xlsx")
    private lateinit var listAdapter: BaseQuickAdapter<File, BaseViewHolder>
    override fun init() {
        findViewById<QMUITopBarLayout>(ViewIds.topBarId).setTitle("文件投屏")
        findViewById<QMUITopBarLayout>(ViewIds.topBarId).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        setupLists()
        // requestFile, and so the scan, is only reached through this permission callback.
        PermissionUtils.requestPermissions(mActivity, { requestFile() }, "android.permission.MANAGE_EXTERNAL_STORAGE")
        showBanner(
            findViewById<FrameLayout>(ViewIds.adContainerTop),
            findViewById<FrameLayout>(ViewIds.adContainerBottom)
        )
    }

    private fun setupLists() {
        val titles = ArrayList<String>()
        titles.add("全部")
        titles.add("DOC")
        titles.add("PDF")
        titles.add("PPT")
        titles.add("TXT")
        titles.add("XLS")

        val titleAdapter = TitleAdapter(titles)
        // Tab positions follow the order of titles above: 0 shows all of fileList, and 1 to 5 map
        // to DOC, PDF, PPT, TXT and XLS. Nothing is rebuilt unless select returns true for the
        // tapped position.
        titleAdapter.setOnItemClickListener { adapter, view, position ->
            if (titleAdapter.select(position)) {
                if (position == 0) {
                    listAdapter.setNewInstance(fileList)
                } else {
                    // Each filter builds a new list, so switching tabs never changes fileList
                    // itself. For example, with a.docx, b.pdf and c.pptx in fileList, position 3
                    // gives a list holding only c.pptx.
                    val fs = ArrayList<File>()
                    for (f in fileList) {
                        var flag = false
                        val ex = getExtension(f)
                        when (position) {
                            1 -> {
                                flag = ex == "doc" || ex == "docx"
                            }
                            2 -> {
                                flag = ex == "pdf"
                            }
                            3 -> {
                                flag = ex == "ppt" || ex == "pptx"
                            }
                            4 -> {
                                flag = ex == "txt"
                            }
                            5 -> {
                                flag = ex == "xls" || ex == "xlsx"
                            }
                        }
                        if (flag) {
                            fs.add(f)
                        }
                    }
                    listAdapter.setNewInstance(fs)
                }
            }
        }

        findViewById<RecyclerView>(ViewIds.titleListId).adapter = titleAdapter
        findViewById<RecyclerView>(ViewIds.titleListId).layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(ViewIds.titleListId).setHasFixedSize(true)


        // Starts on the cached FileCache list, so earlier results show at once while the new scan
        // runs.
        listAdapter = object : BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_file, FileCache.getFiles()) {
            override fun convert(holder: BaseViewHolder, item: File) {
                // Any extension outside the five known groups falls back to the same icon as DOC.
                val icon = when (getExtension(item)) {
                    "doc", "docx" -> R.mipmap.ic_file_icon_1
                    "pdf" -> R.mipmap.ic_file_icon_2
                    "ppt", "pptx" -> R.mipmap.ic_file_icon_3
                    "txt" -> R.mipmap.ic_file_icon_4
                    "xls", "xlsx" -> R.mipmap.ic_file_icon_5
                    else -> R.mipmap.ic_file_icon_1
                }
                holder.setImageResource(R.id.iv_1, icon)
                holder.setText(R.id.tv_name, item.name)
                holder.setText(R.id.tv_size, FileUtils.getSize(item))
                holder.getView<ImageView>(R.id.iv_delete).setOnClickListener {
                    // Reads the holder's position at click time rather than bind time, so the
                    // removed row matches where the item is when tapped.
                    removeAt(holder.adapterPosition)
                }
                holder.getView<ImageView>(R.id.iv_tp).setOnClickListener {
                    toastCastUnavailable(item)
                }
            }
        }
        // A tap on the row body gives the same toast as the cast button.
        listAdapter.setOnItemClickListener { adapter, view, position ->
            val file = listAdapter.getItem(position)
            toastCastUnavailable(file)
        }
        findViewById<RecyclerView>(ViewIds.fileListId).adapter = listAdapter
        findViewById<RecyclerView>(ViewIds.fileListId).layoutManager = LinearLayoutManager(mActivity)
        findViewById<RecyclerView>(ViewIds.fileListId).setHasFixedSize(true)
    }

    class TitleAdapter : BaseTextAdapter<String, BaseViewHolder> {
        constructor(list: ArrayList<String>?) : super(R.layout.item_file_title, list)

        override fun convert(holder: BaseViewHolder, item: String) {
            val tv = holder.getView<TextView>(R.id.tv_title).apply {
                text = item
                // The title is marked selected when its position equals the adapter's
                // selectedPosition, which lets the layout style the active tab differently.
                isSelected = selectedPosition == holder.adapterPosition
            }
        }
    }

    private fun requestFile() {
        // The loading hint is only shown when there is no cached result yet
        if (FileCache.getFiles().isEmpty()) {
            showLoading("正在查找文件")
        }
        searchFiles()
    }

    private fun searchFiles() {
        doAsync {
            // The scan starts at the rootDirectory of App.getContext() and descends into every
            // subfolder whose name does not start with a dot.
            val file = App.getContext().rootDirectory
            scanFiles(file)
            // fileList, the cache and adapter are touched only on the UI thread, after the
            // background scan has finished filling scannedList.
            uiThread {
                fileList.addAll(scannedList)
                FileCache.getFiles().clear()
                FileCache.getFiles().addAll(fileList)
                listAdapter.setNewInstance(fileList)
                hideLoading()
            }
        }
    }

    private fun scanFiles(file: File) {
        // listFiles returns null for a folder that cannot be read or for a path that is not a
        // directory, and that entry is then skipped without error.
        val files = file.listFiles()
        if (files != null) {
            for (f in files) {
                // Hidden files and folders are skipped
                if (!f.name.startsWith(".")) {
                    if (f.isDirectory) {
                        scanFiles(f)
                    } else {
                        // The extension is everything after the last dot, so "report.v2.pdf"
                        // yields "pdf". A name whose only dot is the first character gives index 0
                        // and is skipped.
                        if (f.name.lastIndexOf(".") > 0) {
                            val ex = f.name.substring(f.name.lastIndexOf(".") + 1).toLowerCase(Locale.getDefault())
                            if (docExtensions.contains(ex)) {
                                scannedList.add(f)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same last-dot rule as scanFiles, so filter tabs and icons agree with what was
     * collected. Returns "" when the name has no dot or only a leading one.
     */
    fun getExtension(file: File): String {
        return if (file.name.lastIndexOf(".") > 0) {
            file.name.substring(file.name.lastIndexOf(".") + 1).toLowerCase(Locale.getDefault())
        } else ""
    }

    /**
     * The toast includes the absolute path, so the user can see which file was tapped.
     */
    private fun toastCastUnavailable(file: File) {
        ToastUtils.showShort("文件暂时无法投屏${file.absolutePath}")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_file_tp
    }
}
