/*
 * Lets the user browse the folders below FileCache.rootPath and return the first selected one as
 * the "movePath" result. Once the storage permission is granted, setupAdapter lists the subfolders
 * of currentFile through loadFiles. That list skips hidden entries and "Android", keeps only
 * non-files, and is sorted by sortMode. Tapping a row pushes its position onto scrollPositions and
 * descends into that folder. navigateUp cuts off the last path segment, reloads, and pops that
 * position to restore the scroll. updateEmptyState runs after each reload because it reads both
 * the adapter's item count and currentFile.
 */
package com.calrezo.dzxc.asix.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrezo.dzxc.asix.ViewIds;
import com.calrezo.dzxc.asix.base.BaseActivity;
import com.calrezo.dzxc.asix.adapter.FileListAdapter;
import com.calrezo.dzxc.asix.entity.HomeFileModel;
import com.calrezo.dzxc.asix.util.FileCache;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zhima.yingshi.asix.R;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SelectActivity extends BaseActivity {

    private FileListAdapter adapter;
    private File currentFile;
    private List<HomeFileModel> mFileList = new ArrayList<>();
    private boolean busy;
    /**
     * The pattern is fixed-width and zero-padded, so comparing these strings in sortFiles orders
     * entries by calendar day. Entries changed on the same day compare equal.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Chooses the comparator in sortFiles: 2 sorts by flag, 3 by formatted date, and any other
     * value, including the initial 1, by lower-cased name.
     */
    private int sortMode = 1;
    /**
     * Works as a stack with one entry per folder level entered by tapping. Each entry is the
     * tapped row's position in its parent list, and navigateUp pops the last one when going back
     * up.
     */
    private final LinkedList<Integer> scrollPositions = new LinkedList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select;
    }

    @Override
    protected void onStartLoad() {
        super.onStartLoad();
        // The list loads here only if the permission is already held. Otherwise it waits for the
        // request callback registered in init.
        if (XXPermissions.isGranted(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            // 已有权限时直接加载目录
            ((QMUIEmptyView) findViewById(ViewIds.emptyView)).show(true, "正在加载", null, null, null);
            setupAdapter();
        }
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) findViewById(ViewIds.topBar)).setTitle("选择地址");
        ((QMUITopBarLayout) findViewById(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(v -> closeActivity());

        ((TextView) findViewById(ViewIds.tvPath)).setText(FileCache.rootPath);

        ExecutorService executorService = Executors.newSingleThreadExecutor();

        XXPermissions permissionHelper = XXPermissions.with(mContext);
        permissionHelper.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // A denial shows the permission prompt. A grant loads the list only when every requested
        // permission was granted; a partial grant also shows the prompt.
        permissionHelper.request(new OnPermissionCallback() {
            @Override
            public void onDenied(List<String> permissions, boolean never) {
                showPermissionRequired();
            }

            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                if (allGranted) {
                    setupAdapter();
                } else {
                    showPermissionRequired();
                }
            }
        });

        ((QMUIAlphaTextView) findViewById(ViewIds.btnConfirm)).setOnClickListener(v -> onConfirmClick());
        showBanner((FrameLayout) findViewById(ViewIds.bannerContainer), (FrameLayout) findViewById(ViewIds.bannerContainer2));
    }

    private void closeActivity() {
        this.finish();
    }

    private void onConfirmClick() {
        // adapter stays null until setupAdapter runs, so confirming before permission is granted
        // falls through to the "select first" toast.
        ArrayList<HomeFileModel> list = this.adapter == null ? null : this.adapter.getSelectedItems();
        if (list == null || list.size() == 0) {
            Toast toast = Toast.makeText(this, "请先选择", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            Intent intent = new Intent();
            // Only the first selected item is returned, read by the caller from the "movePath"
            // extra together with RESULT_OK.
            intent.putExtra("movePath", list.get(0).getFolderPath());
            setResult(Activity.RESULT_OK, intent);
            this.finish();
        }
    }


    /**
     * This is registered only after the adapter exists, because navigateUp dereferences adapter
     * and currentFile.
     */
    private void setupPathClickListener() {
        ((TextView) findViewById(ViewIds.tvPath)).setOnClickListener(v -> onPathClick());
    }

    private void onPathClick() {
        navigateUp();
    }

    private void setupAdapter() {
        // Each rebuild of the adapter restarts browsing at rootPath.
        this.currentFile = new File(FileCache.rootPath);

        this.adapter = new FileListAdapter(loadFiles());
        this.adapter.setAnimationEnable(true);
        this.adapter.setOnItemClickListener(new FileListAdapter.OnItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemClick(HomeFileModel model, int position) {
                // The position is saved before the list is replaced so that navigateUp can scroll
                // back to this row.
                scrollPositions.addLast(position);
                ((TextView) findViewById(ViewIds.tvPath)).setText("返回上一级\n" + model.getFolderPath());
                // currentFile has to change before loadFiles, which lists whatever currentFile
                // points to.
                currentFile = model.getFile();
                adapter.setList(loadFiles());
                if (adapter.getItemCount() > 0) {
                    ((RecyclerView) findViewById(ViewIds.recyclerView)).scrollToPosition(0);
                }
                updateEmptyState();
            }

            @Override
            public void onItemLongClick(HomeFileModel model, int position) {

            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        ((RecyclerView) findViewById(ViewIds.recyclerView)).setLayoutManager(mLayoutManager);
        ((RecyclerView) findViewById(ViewIds.recyclerView)).setAdapter(this.adapter);
        updateEmptyState();
        setupPathClickListener();
    }

    private List<HomeFileModel> loadFiles() {
        List<HomeFileModel> models = new ArrayList<>();
        // A missing path or a plain file gives an empty list. A null from list(), for example for
        // an unreadable folder, gives an empty list too.
        if (!currentFile.exists() || !currentFile.isDirectory()) {
            return models;
        }
        // 获取文件夹子文件列表
        String[] fileNames = currentFile.list();
        if (fileNames == null) {
            return models;
        }
        for (String fileName : fileNames) {
            // Skips any name that starts with a dot and the exact name "Android"; other letter
            // cases of that name are kept.
            if (fileName.startsWith(".") || "Android".equals(fileName)) {
                continue;
            }
            String filePath = currentFile.getAbsolutePath() + "/" + fileName;
            File file = new File(filePath);
            if (!file.exists()) {
                continue;
            }
            HomeFileModel model = createFileModel(fileName, file);
            // 只添加文件夹
            if (!model.getFile().isFile()) {
                models.add(model);
            }
        }
        // Sorting happens in place; the returned reference is ignored here.
        sortFiles(models);
        return models;
    }

    private HomeFileModel createFileModel(String fileName, File file) {
        HomeFileModel model = new HomeFileModel();
        model.setFileName(fileName);
        model.setFile(file);
        model.setFolderPath(model.getFile().getAbsolutePath());
        model.setTime(dateFormat.format(model.getFile().lastModified()));

        // Only non-files get a count, flag 0 and the folder icon. Files keep the model's defaults,
        // but loadFiles drops them anyway.
        if (!model.getFile().isFile()) {
            String[] subFiles = model.getFile().list();
            // Counts direct entries, hidden ones included, so a folder holding three entries shows
            // "3项". An unreadable folder shows "0项".
            model.setCount((subFiles != null ? subFiles.length + "项" : "0项"));
            model.setFlag(0);
            model.setIcon(R.mipmap.ic_wjj);
        }
        return model;
    }


    private List<HomeFileModel> sortFiles(List<HomeFileModel> list) {
        // 排序文件
        Collections.sort(list, (o1, o2) -> {
            int result;
            switch (this.sortMode) {
                case 2:
                    result = Integer.compare(o1.getFlag(), o2.getFlag());
                    break;
                case 3:
                    result = o1.getTime().compareTo(o2.getTime());
                    break;
                default: // 按名字排序
                    String name1 = o1.getFileName().toLowerCase(Locale.getDefault());
                    String name2 = o2.getFileName().toLowerCase(Locale.getDefault());
                    result = name1.compareTo(name2);
                    break;
            }
            // Normalizes the result to -1, 0 or 1. Collections.sort is stable, so entries with
            // equal keys keep the order that list() returned.
            if (result > 0) {
                return 1;
            } else if (result < 0) {
                return -1;
            }
            return 0;
        });
        return list;
    }

    private void showPermissionRequired() {
        ((QMUIEmptyView) findViewById(ViewIds.emptyView)).show(false, "未授予相关权限", null, "去授权", v -> {
            // 跳转授权
            XXPermissions.startPermissionActivity(SelectActivity.this, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        });
    }

    @SuppressLint("SetTextI18n")
    public boolean navigateUp() {
        // While busy, the back request is reported as handled and nothing moves.
        if (this.busy) {
            return true;
        }
        String path = currentFile.getAbsolutePath();
        // At the root it returns false and changes nothing; every other path returns true.
        if (path.equals(FileCache.rootPath)) {
            return false;
        }
        // Example: from rootPath + "/A/B" this gives rootPath + "/A", and the label shows "返回上一级"
        // above that path. From rootPath + "/A" it gives rootPath, and the label shows rootPath
        // alone. The checks only work if the absolute path matches the rootPath string exactly.
        path = path.substring(0, path.lastIndexOf("/"));
        if (path.equals(FileCache.rootPath)) {
            ((TextView) findViewById(ViewIds.tvPath)).setText(FileCache.rootPath);
        } else {
            ((TextView) findViewById(ViewIds.tvPath)).setText("返回上一级\n" + path);
        }
        this.currentFile = new File(path);

        this.adapter.setList(loadFiles());
        updateEmptyState();
        // 恢复进入子目录前的列表位置
        if (scrollPositions.size() > 0) {
            ((RecyclerView) findViewById(ViewIds.recyclerView)).scrollToPosition(scrollPositions.getLast());
            // The scroll uses the parent's saved position against the reloaded list, then removes
            // it so the stack stays matched to the depth.
            scrollPositions.removeLast();
        }
        return true;
    }

    private void updateEmptyState() {
        // With rows present the empty view is hidden. An empty root shows plain text. An empty
        // subfolder adds a button that calls navigateUp.
        if (this.adapter.getItemCount() > 0) {
            ((QMUIEmptyView) findViewById(ViewIds.emptyView)).hide();
        } else if (this.currentFile.getAbsolutePath().equals(FileCache.rootPath)) {
            ((QMUIEmptyView) findViewById(ViewIds.emptyView)).show("空文件夹", null);
        } else {
            ((QMUIEmptyView) findViewById(ViewIds.emptyView)).show(false, "空文件夹", null, "返回上级目录", v -> navigateUp());
        }
    }
}
