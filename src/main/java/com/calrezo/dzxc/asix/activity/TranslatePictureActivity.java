/*
 * Shows the result of translating one picture. The intent must carry a non-empty picture path,
 * source language code and target language code, or the screen closes with a toast. When the
 * switch flag equals "1" or the user is VIP, the picture goes to BaiduTranslator. Its JSON reply
 * is parsed into PictureTranslateModel, and the decoded pasted image is shown in a zoomable
 * PhotoView. After a success an export button appears; it asks for storage permission, saves the
 * bitmap on a background thread and reports back on the UI thread. Launcher is how other screens
 * open this one with those three extras.
 */
package com.calrezo.dzxc.asix.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.calrezo.dzxc.asix.ViewIds;
import com.calrezo.dzxc.asix.base.AppConfig;
import com.calrezo.dzxc.asix.base.BaseActivity;
import com.calrezo.dzxc.asix.core.BaseStartActivity;
import com.calrezo.dzxc.asix.entity.PictureTranslateModel;
import com.calrezo.dzxc.asix.util.ImageUtils;
import com.calrezo.dzxc.asix.util.PermissionUtils;
import com.calrezo.dzxc.asix.translate.BaiduTranslator;
import com.calrezo.dzxc.asix.translate.TranslateCallback;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.zhima.yingshi.asix.R;

import com.google.gson.Gson;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TranslatePictureActivity extends BaseActivity {

    /**
     * Shared launcher instance; the public constructor ignores its marker argument and delegates
     * to the private one.
     */
    public static final Launcher launcher = new Launcher(null);

    /**
     * Static accessors let the anonymous callback and the static helpers below reach the inherited
     * mActivity and mContext fields through a given activity instance.
     */
    public static final BaseStartActivity getActivity(TranslatePictureActivity activity) {
        return activity.mActivity;
    }

    public static final Context getContext(TranslatePictureActivity activity) {
        return activity.mContext;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_translate_picture;
    }

    @Override
    protected void init() {
        ((QMUIAlphaImageButton) findViewById(ViewIds.qib_back)).setOnClickListener(view -> finishOnClick(this, view));
        String stringExtra = getIntent().getStringExtra("picturePath");
        String stringExtra2 = getIntent().getStringExtra("languageFrom");
        String stringExtra3 = getIntent().getStringExtra("languageTo");
        // All three extras must be non-null and non-empty; if any check fails, the toast and
        // finish() end the screen and the return skips both translation and the banner.
        if ((stringExtra == null || stringExtra.length() == 0) || (stringExtra2 == null || stringExtra2.length() == 0) || (stringExtra3 == null || stringExtra3.length() == 0)) {
            Toast.makeText(this, "翻译参数错误！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        translatePicture(stringExtra, stringExtra2, stringExtra3);
        // The banner is set up even when translatePicture returns early because of the access
        // check.
        showBanner((FrameLayout) findViewById(ViewIds.fl_banner), (ViewGroup) findViewById(R.id.bannerView2));
    }

    private static final void finishOnClick(TranslatePictureActivity translatePictureActivity, View v) {
        translatePictureActivity.finish();
    }

    private final void translatePicture(String picturePath, String languageFrom, String languageTo) {
        // Unless the switch flag equals "1" or isVip is true, nothing is sent and no loading is
        // shown, so the export button is never made visible.
        if (!"1".equals(AppConfig.getSwitchFlag()) && !AppConfig.isVip) {
            return;
        }
        showLoading("正在翻译...");
        BaiduTranslator.translateImage(this, picturePath, languageFrom, languageTo, new TranslateCallback() {

            @Override
            public void onError(String str) {
                // Loading is hidden first in both callbacks so it closes on every outcome; an
                // error here only shows its message and leaves the screen open, unlike a failed
                // reply below.
                hideLoading();
                Toast.makeText(getContext(TranslatePictureActivity.this), str, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String str) {
                hideLoading();
                try {
                    PictureTranslateModel pictureTranslateModel = new Gson().fromJson(str, PictureTranslateModel.class);
                    // An error_code of 0 counts as success: pasteImg is decoded, shown, and
                    // captured by the export click, so the exported bitmap is exactly the one on
                    // screen.
                    if (pictureTranslateModel.getError_code() == 0) {
                        Bitmap bitmap = ImageUtils.toBitmap(pictureTranslateModel.getData().getPasteImg());
                        ((PhotoView) findViewById(ViewIds.photo_view)).setImageBitmap(bitmap);
                        View qib_export = findViewById(ViewIds.qib_export);
                        qib_export.setVisibility(View.VISIBLE);
                        ((QMUIAlphaImageButton) findViewById(ViewIds.qib_export)).setOnClickListener(view -> onExportClick(TranslatePictureActivity.this, bitmap, view));
                        return;
                    }
                    // Any non-zero code shows the reply's own error_msg and then closes the
                    // screen.
                    Toast.makeText(getContext(TranslatePictureActivity.this), pictureTranslateModel.getError_msg(), Toast.LENGTH_SHORT).show();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(TranslatePictureActivity.this), "识别失败！", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            private static final void onExportClick(TranslatePictureActivity translatePictureActivity, Bitmap bitmap, View v) {
                // Export waits on the storage permission request; exportImage is handed over as
                // the callback to run after it.
                PermissionUtils.requestPermissions(getActivity(translatePictureActivity), () -> exportImage(translatePictureActivity, bitmap), "android.permission.MANAGE_EXTERNAL_STORAGE");
            }

            private static final void exportImage(TranslatePictureActivity translatePictureActivity, Bitmap bitmap) {
                translatePictureActivity.showLoading("导出中...");
                // Saving runs on a new thread so writing the file does not block the UI while the
                // loading dialog is up.
                new Thread(() -> saveImage(translatePictureActivity, bitmap)).start();
            }

            private static final void saveImage(TranslatePictureActivity translatePictureActivity, Bitmap bitmap) {
                ImageUtils.saveBitmap(getContext(translatePictureActivity), bitmap);
                // hideLoading and the toast touch views, so completion is posted back to the main
                // thread; the success toast follows whenever saveBitmap returns without throwing.
                translatePictureActivity.runOnUiThread(() -> onExportDone(translatePictureActivity));
            }

            private static final void onExportDone(TranslatePictureActivity translatePictureActivity) {
                translatePictureActivity.hideLoading();
                Toast.makeText(getContext(translatePictureActivity), "图片导出成功~", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void start(Context context, String path, String lFrom, String lTo) {
            // A null context does nothing; the three keys must match the ones init reads.
            if (context != null) {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, TranslatePictureActivity.class, new Pair[]{TuplesKt.to("picturePath", path), TuplesKt.to("languageFrom", lFrom), TuplesKt.to("languageTo", lTo)});
            }
        }
    }
}
