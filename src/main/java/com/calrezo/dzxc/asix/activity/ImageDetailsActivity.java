/*
 * Full-screen viewer for a list of DataModel images passed as "data", starting at "position".
 * Selecting an item in the sliding list calls showImage. showImage has Glide decode a bitmap,
 * which ShowBitmapAction processes on a worker thread before setting the preview. The download
 * button asks for storage permission, builds a destination in the app download directory, and
 * skips the request if that file exists. Otherwise RxHttp downloads it with a loading indicator
 * and a result tip, and the saved path is passed to MediaLoader.notifyMediaScan.
 * Companion.startActivity opens the screen with the two extras that init reads.
 */
package com.calrezo.dzxc.asix.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.request.transition.Transition;
import com.calrezo.dzxc.asix.App;
import com.calrezo.dzxc.asix.ViewIds;
import com.calrezo.dzxc.asix.adapter.ImageDetailsAdapter;
import com.calrezo.dzxc.asix.base.BaseActivity;
import com.calrezo.dzxc.asix.entity.DataModel;
import com.calrezo.dzxc.asix.util.ImageUtils;
import com.calrezo.dzxc.asix.util.MediaLoader;
import com.calrezo.dzxc.asix.util.PermissionUtils;
import com.calrezo.dzxc.asix.view.wallpaper.SlidingRecyclerView;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.rxjava.rxlife.RxLife;
import com.zhima.yingshi.asix.R;

import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rxhttp.wrapper.param.RxHttp;

public final class ImageDetailsActivity extends BaseActivity {
    /**
     * Single instance holding the launcher; built through the marker constructor with null.
     */
    public static final Companion companion = new Companion(null);
    private ImageDetailsAdapter adapter;

    /**
     * Static accessor that ShowBitmapAction uses to get a Context for ImageUtils.processBitmap.
     */
    public static final Context getContext(ImageDetailsActivity imageDetailsActivity) {
        return imageDetailsActivity.mContext;
    }

    private final void downloadImage(String path, String destPath) {
        showLoading("正在下载...");
        // RxLife.asOnMain delivers both callbacks on the main thread and ties the request to this
        // activity's lifecycle.
        RxHttp.get(path).asDownload(destPath).as(RxLife.asOnMain(this))
                .subscribe(result -> onDownloadSuccess(this, destPath, result),
                        e -> onDownloadError(this, e));
    }

    private static final void onDownloadSuccess(ImageDetailsActivity imageDetailsActivity, String destPath, String result) {
        imageDetailsActivity.hideLoading();
        imageDetailsActivity.showSuccessTip((QMUIAlphaImageButton) imageDetailsActivity.findViewById(ViewIds.backButton), "下载成功~");
        MediaLoader.notifyMediaScan(imageDetailsActivity.mActivity, destPath);
    }

    private static final void onDownloadError(ImageDetailsActivity imageDetailsActivity, Throwable e) {
        imageDetailsActivity.hideLoading();
        e.printStackTrace();
        imageDetailsActivity.showErrorTip((QMUIAlphaImageButton) imageDetailsActivity.findViewById(ViewIds.backButton), "下载失败！");
    }

    private static final void onBackClick(ImageDetailsActivity imageDetailsActivity, View view) {
        imageDetailsActivity.finish();
    }

    private static final void onImageSelected(ImageDetailsActivity imageDetailsActivity, String path) {
        imageDetailsActivity.showImage(path);
    }

    private static final void onDownloadClick(ImageDetailsActivity imageDetailsActivity, View view) {
        PermissionUtils.requestPermissions(imageDetailsActivity, () -> startDownload(imageDetailsActivity),
                "android.permission.MANAGE_EXTERNAL_STORAGE");
    }

    private static final void startDownload(ImageDetailsActivity imageDetailsActivity) {
        // The download always takes the image the adapter reports as current, not the one first
        // opened.
        String path = imageDetailsActivity.adapter.getCurrentPath();
        String destPath = App.getContext().getDownloadDir() + "/" + ImageUtils.getFileName();
        // An existing file at the destination counts as already downloaded, so no request is made
        // and a success tip is shown instead.
        if (new File(destPath).exists()) {
            imageDetailsActivity.showSuccessTip((QMUIAlphaImageButton) imageDetailsActivity.findViewById(ViewIds.backButton), "已下载！");
            return;
        }
        imageDetailsActivity.downloadImage(path, destPath);
    }

    private final void showImage(String path) {
        com.bumptech.glide.Glide.with(this).asBitmap().load(path).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable drawable) {
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // 在后台线程处理图片后显示
                kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, new ShowBitmapAction(ImageDetailsActivity.this, resource));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_details;
    }

    @Override
    protected boolean isStatusBarLight() {
        return false;
    }

    @Override
    protected void init() {
        ((QMUIAlphaImageButton) findViewById(ViewIds.backButton)).setOnClickListener(view -> onBackClick(this, view));
        // Missing or empty data closes the screen before the adapter is created, so the click and
        // select handlers never run against a null adapter.
        ArrayList parcelableArrayListExtra = getIntent().getParcelableArrayListExtra("data");
        // Defaults to the first item when no position is passed.
        int intExtra = getIntent().getIntExtra("position", 0);
        if (parcelableArrayListExtra == null || parcelableArrayListExtra.isEmpty()) {
            finish();
            return;
        }
        this.adapter = new ImageDetailsAdapter(this);
        ((SlidingRecyclerView) findViewById(ViewIds.imageList)).setAdapter(adapter);
        adapter.setList(parcelableArrayListExtra);
        // The listener is set after setList; selecting an item is what loads its bitmap into the
        // preview.
        adapter.setOnSelectListener(path -> onImageSelected(this, path));
        ((SlidingRecyclerView) findViewById(ViewIds.imageList)).scrollToPosition(intExtra);
        ((QMUIAlphaImageButton) findViewById(ViewIds.downloadButton)).setOnClickListener(view -> onDownloadClick(this, view));
        showBanner((FrameLayout) findViewById(ViewIds.bannerView), (ViewGroup) findViewById(R.id.bannerView2));
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is unused and only selects this constructor; the companion field
         * passes null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void startActivity(Context context, int position, List<? extends DataModel> data) {
            // A null context does nothing, so no activity is started.
            if (context != null) {
                // "data" and "position" are the same keys init reads back.
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, ImageDetailsActivity.class,
                        new kotlin.Pair[]{TuplesKt.to("data", data), TuplesKt.to("position", position)});
            }
        }
    }

}
