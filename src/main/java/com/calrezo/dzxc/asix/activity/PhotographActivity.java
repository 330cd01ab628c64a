/*
 * Camera screen that previews on a TextureView, takes one photo when the shutter is pressed, and
 * then either hands the photo path back to the caller or sends it on to picture translation,
 * depending on the TYPE intent extra. init reads TYPE once, and the capture listener keeps that
 * value, so the mode cannot change while the screen is open. In translation mode the language row
 * is shown, and bindLanguageViews keeps sourceLanguage and targetLanguage in step with the two
 * labels; those codes are what get passed on capture. The CameraController created in init is
 * released and cleared in onDestroy.
 */
package com.calrezo.dzxc.asix.activity;

import android.content.Intent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calrezo.dzxc.asix.ViewIds;
import com.calrezo.dzxc.asix.base.BaseActivity;
import com.calrezo.dzxc.asix.entity.LanguageModel;
import com.calrezo.dzxc.asix.util.CameraController;
import com.calrezo.dzxc.asix.util.FileCache;
import com.calrezo.dzxc.asix.view.LanguageDialog;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.zhima.yingshi.asix.R;

public final class PhotographActivity extends BaseActivity {
    /**
     * Language codes passed to translation on capture; they start as auto-detect and English and
     * change only through the dialogs or the swap button.
     */
    private String sourceLanguage = "auto";
    private String targetLanguage = "en";

    /**
     * Owned by this activity: created in init, released and set to null in onDestroy, which is why
     * the click handlers check it before use.
     */
    private CameraController cameraController;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photograph;
    }

    @Override
    protected boolean showsTopBar() {
        // The base top bar is hidden because the layout provides its own back button, qib_back.
        return false;
    }

    @Override
    protected void init() {
        // 0 拍摄图片, 1 拍摄图片翻译
        int type = getIntent().getIntExtra("TYPE", 0);
        ((RelativeLayout) findViewById(ViewIds.rl_photograph)).setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        cameraController = new CameraController(this, (TextureView) findViewById(ViewIds.texture_view));

        if (cameraController != null) {
            cameraController.startPreview();
            cameraController.setCaptureListener(new CameraController.CaptureListener() {
                @Override
                public void onPictureTaken(String picturePath) {
                    // In mode 0 the path goes back to the caller as the picturePath extra with
                    // RESULT_OK; otherwise translation starts with the current codes, for example
                    // auto and en if the user changed nothing.
                    if (type == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("picturePath", picturePath);
                        setResult(RESULT_OK, intent);
                    } else {
                        TranslatePictureActivity.launcher.start(mContext, picturePath, sourceLanguage, targetLanguage);
                    }
                    // Both modes close the camera screen after a single capture, and onDestroy
                    // then releases the controller.
                    finish();
                }
            });
        }

        ((QMUIAlphaImageButton) findViewById(ViewIds.qib_back)).setOnClickListener(v -> {
            finish();
        });

        ((QMUIAlphaImageButton) findViewById(ViewIds.qib_flash)).setOnClickListener(v -> {
            QMUIAlphaImageButton button = findViewById(ViewIds.qib_flash);
            // The selected state is toggled first and then drives both the icon and the flash, so
            // the first tap on an unselected button gives selected=true, the _t icon and flash on.
            button.setSelected(!button.isSelected());
            boolean selected = button.isSelected();
            if (selected) {
                button.setImageResource(R.mipmap.ic_photograph_flash_t);
                if (cameraController != null) {
                    cameraController.setFlashEnabled(true);
                }
            } else {
                button.setImageResource(R.mipmap.ic_photograph_flash_f);
                if (cameraController != null) {
                    cameraController.setFlashEnabled(false);
                }
            }
        });

        ((QMUIAlphaImageButton) findViewById(ViewIds.qib_shutter)).setOnClickListener(v -> {
            if (cameraController != null) {
                // The resulting path is delivered to the CaptureListener registered in init, not
                // returned from this call.
                cameraController.takePicture();
            }
        });

        // The language controls get listeners only in translation mode; in mode 0 their row is
        // hidden.
        if (type != 0) {
            bindLanguageViews();
        }

        showBanner((FrameLayout) findViewById(ViewIds.ad_container), (ViewGroup) findViewById(R.id.bannerView2));
    }


    /**
     * Wires the language row: each label opens a LanguageDialog over the cached list, stores the
     * chosen model's code and shows its title.
     */
    private void bindLanguageViews() {

        ((QMUIAlphaTextView) findViewById(ViewIds.tv_source_language)).setOnClickListener(v -> {
            new LanguageDialog(PhotographActivity.this)
                    .addItems(FileCache.getSourceLanguages(), (dialog, which) -> {
                        dialog.dismiss();
                        // which is an index into the list passed to addItems, so the list is
                        // fetched again and read at that position; both calls must return the same
                        // order.
                        LanguageModel model = FileCache.getSourceLanguages().get(which);
                        sourceLanguage = model.getCode();
                        ((QMUIAlphaTextView) findViewById(ViewIds.tv_source_language)).setText(model.getTitle());
                    })
                    .show();
        });

        ((QMUIAlphaTextView) findViewById(ViewIds.tv_target_language)).setOnClickListener(v -> {
            new LanguageDialog(PhotographActivity.this)
                    .addItems(FileCache.getTargetLanguages(), (dialog, which) -> {
                        dialog.dismiss();
                        LanguageModel model = FileCache.getTargetLanguages().get(which);
                        targetLanguage = model.getCode();
                        ((QMUIAlphaTextView) findViewById(ViewIds.tv_target_language)).setText(model.getTitle());
                    })
                    .show();
        });

        // Swap source and target languages; not possible while the source is auto-detected
        ((QMUIAlphaImageButton) findViewById(ViewIds.qib_switch)).setOnClickListener(v -> {
            if ("auto".equals(sourceLanguage)) {
                return;
            }
            // Codes and displayed titles are swapped together through temporaries, so zh/en
            // becomes en/zh and the labels trade text to match.
            String sl = sourceLanguage;
            String sourceTitle = ((QMUIAlphaTextView) findViewById(ViewIds.tv_source_language)).getText().toString();
            ((QMUIAlphaTextView) findViewById(ViewIds.tv_source_language))
                    .setText(((QMUIAlphaTextView) findViewById(ViewIds.tv_target_language)).getText());
            ((QMUIAlphaTextView) findViewById(ViewIds.tv_target_language)).setText(sourceTitle);
            sourceLanguage = targetLanguage;
            targetLanguage = sl;
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is released before the reference is dropped; any later click sees null
        // and does nothing.
        if (cameraController != null) {
            cameraController.release();
        }
        cameraController = null;
    }
}
