/*
 * Runs as a Kotlin Function0 on the worker thread started by ImageDetailsActivity.showImage.
 * invoke processes the bitmap with ImageUtils.processBitmap on that thread, then hands the result
 * to the main thread to set the preview ImageView.
 */
package com.calrezo.dzxc.asix.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calrezo.dzxc.asix.ViewIds;
import com.calrezo.dzxc.asix.util.ImageUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// 处理图片后在主线程显示
final class ShowBitmapAction extends Lambda<Unit> implements Function0<Unit> {
    final ImageDetailsActivity activity;
    final Bitmap bitmap;

    ShowBitmapAction(ImageDetailsActivity imageDetailsActivity, Bitmap bitmap) {
        // Arity 0 matches Function0, which takes no arguments.
        super(0);
        this.activity = imageDetailsActivity;
        this.bitmap = bitmap;
    }

    private static final void setBitmapToView(ImageDetailsActivity imageDetailsActivity, Bitmap bitmap) {
        ((ImageView) imageDetailsActivity.findViewById(ViewIds.previewImage)).setImageBitmap(bitmap);
    }

    @Override
    public Unit invoke() {
        invokeBitmap();
        return Unit.INSTANCE;
    }

    public final void invokeBitmap() {
        Bitmap processed = ImageUtils.processBitmap(ImageDetailsActivity.getContext(activity), bitmap);
        ImageDetailsActivity imageDetailsActivity = activity;
        // Views may only be changed on the main thread, so the processed bitmap is set through
        // runOnUiThread.
        imageDetailsActivity.runOnUiThread(() -> setBitmapToView(imageDetailsActivity, processed));
    }
}
