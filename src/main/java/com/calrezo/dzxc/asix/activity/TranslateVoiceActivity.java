/*
 * Runs a push-to-talk two-language chat. Holding the record button opens a recording dialog and
 * starts the TransAsrClient; releasing it closes the dialog and stops recognition. Each final
 * result reaches onRecognizeResult and is appended to the RecyclerView as a left or right bubble.
 * The menu behind the language label sets languageIndex, and updateTranslateLanguage turns it into
 * a target language, a label for the second radio button and a list of cached phrases. The radio
 * group decides the direction of recognition and the text in the recording dialog, and
 * recordDialog links each press to its release.
 */
package com.calrezo.dzxc.asix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.calrezo.dzxc.asix.ViewIds;
import com.calrezo.dzxc.asix.base.AppConfig;
import com.calrezo.dzxc.asix.base.BaseActivity;
import com.calrezo.dzxc.asix.adapter.VoiceAdapter;
import com.calrezo.dzxc.asix.entity.TranslateVoiceModel;
import com.calrezo.dzxc.asix.util.FileCache;
import com.calrezo.dzxc.asix.util.PermissionUtils;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.zhima.yingshi.asix.R;

import com.baidu.translate.asr.TransAsrClient;
import com.baidu.translate.asr.TransAsrConfig;
import com.baidu.translate.asr.data.Language;
import com.baidu.translate.asr.data.RecognitionResult;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;

public final class TranslateVoiceActivity extends BaseActivity {
    /**
     * Index into dialogItems; 0 matches the English defaults of targetLanguage and of the initial
     * adapter list.
     */
    private int languageIndex;
    private VoiceAdapter adapter;
    /**
     * Non-null only between a press that passed the permission check and its release.
     */
    private Dialog recordDialog;
    /**
     * Recognition client: a press starts it, the release stops it, and its listener feeds
     * onRecognizeResult.
     */
    private TransAsrClient voiceTranslator;

    /**
     * Text shown in the recording dialog; it starts as a fixed label and is later replaced by the
     * checked radio button's text.
     */
    private String sourceLabel = "说中文";
    /**
     * Order matters: updateTranslateLanguage maps index 1 to Japanese through 7 to Spanish, and
     * any other index, including 0, to English, so a new entry needs a matching case there.
     */
    private final String[] dialogItems = {
            "中英对话",
            "中日对话",
            "中韩对话",
            "中泰对话",
            "中德对话",
            "中俄对话",
            "中法对话",
            "中西对话"
    };
    /**
     * sourceLanguage is never reassigned in this class, so every pair has Chinese on one side,
     * while targetLanguage follows languageIndex.
     */
    private String sourceLanguage = Language.Chinese.getCode();
    private String targetLanguage = Language.English.getCode();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_translate_voice;
    }

    @Override
    protected void init() {
        ((QMUIAlphaImageButton) findViewById(ViewIds.qib_back))
                .setOnClickListener(v -> onBackClick(TranslateVoiceActivity.this, v));

        // 清空
        ((QMUIAlphaImageButton) findViewById(ViewIds.qib_clear))
                .setOnClickListener(v -> onClearClick(TranslateVoiceActivity.this, v));

        bindListeners();

        // Starts with the English list to match languageIndex 0.
        adapter = new VoiceAdapter(FileCache.getEnglish());

        ((RecyclerView) findViewById(ViewIds.recycler_view)).setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) findViewById(ViewIds.recycler_view)).setAdapter(adapter);

        // The client is built once and its listener is set right away, before any press can call
        // startRecognize.
        voiceTranslator = new TransAsrClient(this, new TransAsrConfig("YOUR_APP_ID", "YOUR_SECRET_KEY"));

        if (voiceTranslator != null) {
            // The listener forwards the result type and the result to the static handler with this
            // activity.
            voiceTranslator.setRecognizeListener((type, result) -> onRecognizeResult(TranslateVoiceActivity.this, type, result));
        }

        showBanner((FrameLayout) findViewById(ViewIds.fl_banner), (ViewGroup) findViewById(R.id.bannerView2));
    }

    private static final void onBackClick(TranslateVoiceActivity translateVoiceActivity, View v) {
        translateVoiceActivity.finish();
    }

    private static final void onClearClick(TranslateVoiceActivity translateVoiceActivity, View v) {
        // Replaces the items with a fresh empty list; FileCache is read again on the next language
        // change.
        com.chad.library.adapter.base.BaseQuickAdapter quickAdapter = translateVoiceActivity.adapter;
        if (quickAdapter != null) {
            quickAdapter.setNewInstance(new ArrayList<>());
        }
    }

    /**
     * Only final results are handled, and other modes are ignored. When getError() is 0 a bubble is added. Any
     * other value prints the details and shows an error tip.
     */
    private static final void onRecognizeResult(TranslateVoiceActivity translateVoiceActivity, int mode, RecognitionResult translateResult) {
        if (mode == TransAsrClient.TYPE_FINAL_RESULT) {
            if (translateResult.getError() == 0) {
                TranslateVoiceModel translateVoiceModel = null;
                // A result whose getFrom() equals the Chinese value uses the left layout, and any other
                // value the right.
                if (Language.Chinese.getCode().equals(translateResult.getFrom())) {
                    translateVoiceModel = new TranslateVoiceModel(R.layout.item_translate_voice_left);
                } else {
                    translateVoiceModel = new TranslateVoiceModel(R.layout.item_translate_voice_right);
                }
                // Each bubble carries both the recognized text and its translation.
                translateVoiceModel.setContent(translateResult.getAsrResult());
                translateVoiceModel.setTranslation(translateResult.getTransResult());

                com.chad.library.adapter.base.BaseQuickAdapter quickAdapter = translateVoiceActivity.adapter;
                if (quickAdapter != null) {
                    quickAdapter.addData(translateVoiceModel);
                }
                // Scrolls after adding so the new bubble is in view.
                translateVoiceActivity.scrollToBottom();
                return;
            }
            // On a non-zero error, the recognized text and the code with its message go to
            // standard output, and the tip is anchored to the back button.
            String finalResult = "最终识别结果：" + translateResult.getAsrResult();
            System.out.println(finalResult);
            String errorInfo = "语音翻译出错 错误码：" + translateResult.getError() + " 错误信息：" + translateResult.getErrorMsg();
            System.out.println(errorInfo);
            translateVoiceActivity.showErrorTip((QMUIAlphaImageButton) translateVoiceActivity.findViewById(ViewIds.qib_back), "识别失败！");
        }
    }

    /**
     * The touch listener below consumes events without calling performClick, hence the
     * suppression.
     */
    @SuppressLint("ClickableViewAccessibility")
    private final void bindListeners() {
        // 语言切换
        ((QMUIAlphaTextView) findViewById(ViewIds.qtv_language))
                .setOnClickListener(v -> onLanguageClick(TranslateVoiceActivity.this, v));

        // 选择翻译语言
        ((RadioGroup) findViewById(ViewIds.rg_translate_voice)).setOnCheckedChangeListener((group, checkedId) -> onRadioChecked(this, group, checkedId));

        // 按钮录音
        ((QMUIAlphaImageButton) findViewById(ViewIds.qib_record))
                .setOnTouchListener((v, event) -> onRecordTouch(this, v, event));
    }

    private static final void onLanguageClick(TranslateVoiceActivity translateVoiceActivity, View v) {
        com.qmuiteam.qmui.widget.dialog.QMUIDialog.MenuDialogBuilder builder = new com.qmuiteam.qmui.widget.dialog.QMUIDialog.MenuDialogBuilder(translateVoiceActivity);
        // The items are dialogItems itself, so which is the same index that
        // updateTranslateLanguage switches on.
        builder.addItems(translateVoiceActivity.dialogItems, (click, which) -> onDialogItemSelected(translateVoiceActivity, click, which));
        builder.show();
    }

    private static final void onDialogItemSelected(TranslateVoiceActivity translateVoiceActivity, DialogInterface click, int which) {
        click.dismiss();
        // Choosing the current entry again does nothing. Each real change replaces the chat with that
        // language's list.
        if (translateVoiceActivity.languageIndex != which) {
            translateVoiceActivity.languageIndex = which;
            translateVoiceActivity.updateTranslateLanguage();
        }
    }

    private static final void onRadioChecked(TranslateVoiceActivity translateVoiceActivity, RadioGroup group, int checkedId) {
        // Maps the checked R id to the matching ViewIds id; any other id returns early and leaves
        // sourceLabel unchanged.
        int finalId = 0;
        switch (checkedId) {
            case R.id.rb_translate_voice1:
                finalId = ViewIds.rb_translate_voice1;
                break;
            case R.id.rb_translate_voice2:
                finalId = ViewIds.rb_translate_voice2;
                break;
            default:
                return;
        }

        // The label copies the checked button's current text, e.g. with the Japanese pair and the
        // second button checked it becomes "日本語を話す"; updateTranslateLanguage checks the first
        // button, which resets it again.
        translateVoiceActivity.sourceLabel = ((RadioButton) translateVoiceActivity.findViewById(finalId)).getText().toString();
    }

    private static final boolean onRecordTouch(TranslateVoiceActivity translateVoiceActivity, View v, MotionEvent event) {
        // the membership flag is read here but does not gate recording
        if (!"1".equals(AppConfig.getSwitchFlag())) {
            boolean isVip = AppConfig.isVip;
        }

        // Only DOWN and UP are handled and other actions fall through; returning true for every
        // event keeps the button receiving the whole gesture, including the UP that stops
        // recording.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 录音权限检查
                if (XXPermissions.isGranted(translateVoiceActivity, "android.permission.RECORD_AUDIO", "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                    // The dialog opens before the client null check, so it still appears when
                    // there is no client and is dismissed on release as usual.
                    translateVoiceActivity.showRecordDialog();
                    // With the second button checked the two codes are passed in reverse order,
                    // e.g. for index 1 Japanese then Chinese instead of Chinese then Japanese.
                    if (((RadioButton) translateVoiceActivity.findViewById(ViewIds.rb_translate_voice2)).isChecked()) {
                        if (translateVoiceActivity.voiceTranslator == null) {
                            break;
                        }
                        translateVoiceActivity.voiceTranslator.startRecognize(translateVoiceActivity.targetLanguage, translateVoiceActivity.sourceLanguage);
                    } else if (translateVoiceActivity.voiceTranslator == null) {
                        break;
                    } else {
                        translateVoiceActivity.voiceTranslator.startRecognize(translateVoiceActivity.sourceLanguage, translateVoiceActivity.targetLanguage);
                    }

                } else {
                    // 请求权限
                    PermissionUtils.requestPermissions(translateVoiceActivity, () -> {
                    }, "android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
                }
                break;

            case MotionEvent.ACTION_UP:
                // Acts only when DOWN opened a dialog, so an UP after a refused permission does
                // not call stopRecognize().
                if (translateVoiceActivity.recordDialog != null) {
                    Dialog dialog = translateVoiceActivity.recordDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // Cleared so that a later release with no new dialog does nothing.
                    translateVoiceActivity.recordDialog = null;

                    TransAsrClient translator = translateVoiceActivity.voiceTranslator;
                    if (translator != null) {
                        translator.stopRecognize();
                    }
                }
                break;
        }
        return true;
    }

    private final void scrollToBottom() {
        // getItemCount() - 1 is the last position, e.g. 12 items scroll to position 11.
        if (adapter != null) {
            ((RecyclerView) findViewById(ViewIds.recycler_view)).scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * 显示录音中对话框
     */
    private final void showRecordDialog() {
        // A new dialog is made on each press and stored in recordDialog, which the release handler
        // dismisses and clears.
        recordDialog = new Dialog(this, R.style.CustomDialog);
        recordDialog.setContentView(R.layout.dialog_voice);
        ((TextView) recordDialog.findViewById(ViewIds.tv_record_label)).setText(sourceLabel);
        // Glide loads the animated record image into the dialog's image view.
        RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(R.mipmap.ic_record_gif);
        requestBuilder.into((ImageView) recordDialog.findViewById(ViewIds.iv_record));
        recordDialog.show();
    }

    /**
     * 修改翻译语言
     */
    @SuppressLint("SetTextI18n")
    private final void updateTranslateLanguage() {
        ((QMUIAlphaTextView) findViewById(ViewIds.qtv_language)).setText(dialogItems[languageIndex] + "翻译");
        // The label is the dialog item plus "翻译", e.g. index 1 gives "中日对话翻译". Each case sets the
        // target, renames the second button and replaces the items with a copy of the cached list.
        com.chad.library.adapter.base.BaseQuickAdapter quickAdapter;
        // Index 0 has no case and lands in default, which restores English.
        switch (languageIndex) {
            case 1:
                targetLanguage = Language.Japanese.getCode();
                ((RadioButton) findViewById(ViewIds.rb_translate_voice2)).setText("日本語を話す");
                quickAdapter = adapter;
                if (quickAdapter == null) {
                    break;
                } else {
                    quickAdapter.setList(FileCache.getJapanese());
                    break;
                }

            case 2:
                targetLanguage = Language.Korean.getCode();
                ((RadioButton) findViewById(ViewIds.rb_translate_voice2)).setText("한국말을하다");
                quickAdapter = adapter;
                if (quickAdapter == null) {
                    break;
                } else {
                    quickAdapter.setList(FileCache.getKorean());
                    break;
                }
            case 3:
                targetLanguage = Language.Thai.getCode();
                ((RadioButton) findViewById(ViewIds.rb_translate_voice2)).setText("พูดภาษาไทย");
                quickAdapter = adapter;
                if (quickAdapter == null) {
                    break;
                } else {
                    quickAdapter.setList(FileCache.getThai());
                    break;
                }
            case 4:
                targetLanguage = Language.German.getCode();
                ((RadioButton) findViewById(ViewIds.rb_translate_voice2)).setText("Sprechen Sie Deutsch");
                quickAdapter = adapter;
                if (quickAdapter == null) {
                    break;
                } else {
                    quickAdapter.setList(FileCache.getGerman());
                    break;
                }
            case 5:
                targetLanguage = Language.Russian.getCode();
                ((RadioButton) findViewById(ViewIds.rb_translate_voice2)).setText("говорить по - русски");
                quickAdapter = adapter;
                if (quickAdapter == null) {
                    break;
                } else {
                    quickAdapter.setList(FileCache.getRussian());
                    break;
                }
            case 6:
                targetLanguage = Language.French.getCode();
                ((RadioButton) findViewById(ViewIds.rb_translate_voice2)).setText("Français parlé");
                quickAdapter = adapter;
                if (quickAdapter == null) {
                    break;
                } else {
                    quickAdapter.setList(FileCache.getFrench());
                    break;
                }
            case 7:
                targetLanguage = Language.Spanish.getCode();
                ((RadioButton) findViewById(ViewIds.rb_translate_voice2)).setText("Habla español");
                quickAdapter = adapter;
                if (quickAdapter == null) {
                    break;
                } else {
                    quickAdapter.setList(FileCache.getSpanish());
                    break;
                }
            default:
                targetLanguage = Language.English.getCode();
                ((RadioButton) findViewById(ViewIds.rb_translate_voice2)).setText("Speak English");
                quickAdapter = adapter;
                if (quickAdapter == null) {
                    break;
                } else {
                    quickAdapter.setList(FileCache.getEnglish());
                    break;
                }
        }
        // Scrolls so the last of the new items ends up in view.
        scrollToBottom();
        ((RadioGroup) findViewById(ViewIds.rg_translate_voice)).check(R.id.rb_translate_voice1);
        // The first button is checked just above, so a hidden second button is never left
        // selected. The second button is shown only for index 0 and 1, the English and Japanese
        // pairs, and hidden for the rest.
        RadioButton secondButton = (RadioButton) findViewById(ViewIds.rb_translate_voice2);
        secondButton.setVisibility(languageIndex <= 1 ? View.VISIBLE : View.GONE);
    }
}
