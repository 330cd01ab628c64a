/*
 * Holds a translation screen where typed text is sent through BaiduTranslator with the selected
 * source and target language codes, and the result is shown below the input. Language pickers, a
 * swap button and each text edit all update the two code fields and then call translateText, which
 * stops early for empty input or users who are neither type "1" nor VIP. The top bar and the
 * photograph and voice buttons store a code in pendingAction before calling triggerAction.
 * onLazyInit later reads that code, opens the matching activity and resets it to -1.
 */
package com.calrezo.dzxc.asix.fragment;

import android.Manifest;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.dzxc.asix.App;
import com.calrezo.dzxc.asix.ViewIds;
import com.calrezo.dzxc.asix.activity.MineActivity;
import com.calrezo.dzxc.asix.activity.PhotographActivity;
import com.calrezo.dzxc.asix.activity.TranslateVoiceActivity;
import com.calrezo.dzxc.asix.base.AppConfig;
import com.calrezo.dzxc.asix.base.BaseFragment;
import com.calrezo.dzxc.asix.entity.LanguageModel;
import com.calrezo.dzxc.asix.util.FileCache;
import com.calrezo.dzxc.asix.translate.BaiduTranslator;
import com.calrezo.dzxc.asix.util.PermissionUtils;
import com.calrezo.dzxc.asix.view.LanguageDialog;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zhima.yingshi.asix.R;

import java.util.Objects;

import kotlin.Pair;
import kotlin.TuplesKt;
import org.jetbrains.anko.internals.AnkoInternals;

public final class TranslateFragment extends BaseFragment {
    /**
     * Language codes passed to BaiduTranslator; "auto" is the starting source, and the swap button
     * refuses to move it into the target slot.
     */
    private String sourceLang = "auto";
    private String targetLang = "kor";
    // 0: photograph, 1: voice translation, 2: mine page, -1: nothing pending
    private int pendingAction = -1;


    /**
     * Reads the input box each time rather than keeping a copy, so it always translates the
     * current text.
     */
    private final void translateText() {
        View root = getView();
        String text = ((EditText) (root == null ? null : root.findViewById(ViewIds.et_translate))).getText().toString();
        // Empty input clears the old result instead of sending a request.
        if (text.length() == 0) {
            View resultRoot = getView();
            ((TextView) (resultRoot == null ? null : resultRoot.findViewById(ViewIds.tv_result))).setText("");
            return;
        }

        // Users who are neither type "1" nor VIP get no request, and the previous result stays on
        // screen unchanged.
        if ((!"1".equals(AppConfig.getUserType())) && (!AppConfig.isVip)) {
            return;
        }
        // The callback looks the result view up again, so it writes into whatever view the
        // fragment holds when the reply arrives.
        BaiduTranslator.translateText(this, text, sourceLang, targetLang, (result) -> {
            View current = getView();
            ((TextView) (current == null ? null : current.findViewById(ViewIds.tv_result))).setText(result);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_translate;
    }

    /**
     * Each top bar button and action button sets pendingAction to its code before calling
     * triggerAction. For example, the photograph button stores 0, so onLazyInit later takes the
     * camera branch.
     */
    @Override
    protected void initViews() {
        View root = getView();
        ((QMUITopBarLayout) (root == null ? null : root.findViewById(ViewIds.top_bar))).setTitle("\u9996\u9875");
        root = getView();
        ((QMUITopBarLayout) (root == null ? null : root.findViewById(ViewIds.top_bar))).addRightImageButton(R.mipmap.ic_mine, R.id.top_bar_right_image).setOnClickListener((v) -> {
            pendingAction = 2;
            triggerAction();
        });

        root = getView();
        ((QMUIAlphaImageButton) (root == null ? null : root.findViewById(ViewIds.btn_photograph))).setOnClickListener((v) -> {
            pendingAction = 0;
            triggerAction();
        });

        root = getView();
        ((QMUIAlphaImageButton) (root == null ? null : root.findViewById(ViewIds.btn_voice))).setOnClickListener((v) -> {
            pendingAction = 1;
            triggerAction();
        });

        setupListeners();
    }

    /**
     * Wires the language pickers, swap, live input and copy controls. Every path that changes a
     * code or the text ends by calling translateText.
     */
    private final void setupListeners() {
        View root = getView();
        ((QMUIAlphaTextView) (root == null ? null : root.findViewById(ViewIds.tv_source_language))).setOnClickListener((v) -> {
            new LanguageDialog(getContext())
                    .addItems(FileCache.getSourceLanguages(), (dialog, which) -> {
                        LanguageModel lang = (LanguageModel) FileCache.getSourceLanguages().get(which);
                        // A pick equal to the current target code shows a toast and leaves the
                        // dialog open, so the source and target codes are never equal.
                        if (Objects.equals(targetLang, lang.getCode())) {
                            Toast.makeText(mContext, "\u8bf7\u9009\u62e9\u4e0d\u540c\u8bed\u8a00\u8fdb\u884c\u7ffb\u8bd1\uff01", Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            // The code is stored before the label and the new translation, so
                            // translateText already uses the new source.
                            sourceLang = lang.getCode();
                            View current = getView();
                            ((QMUIAlphaTextView) (current == null ? null : current.findViewById(ViewIds.tv_source_language))).setText(lang.getTitle());
                            translateText();
                        }
                    })
                    .show();
        });

        root = getView();
        ((QMUIAlphaTextView) (root == null ? null : root.findViewById(ViewIds.tv_target_language))).setOnClickListener((v) -> {
            new LanguageDialog(getContext())
                    .addItems(FileCache.getTargetLanguages(), (dialog, which) -> {
                        LanguageModel lang = (LanguageModel) FileCache.getTargetLanguages().get(which);
                        // Same guard as the source picker, checked against the current source
                        // code.
                        if (Objects.equals(sourceLang, lang.getCode())) {
                            Toast.makeText(mContext, "\u8bf7\u9009\u62e9\u4e0d\u540c\u8bed\u8a00\u8fdb\u884c\u7ffb\u8bd1\uff01", Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            targetLang = lang.getCode();
                            View current = getView();
                            ((QMUIAlphaTextView) (current == null ? null : current.findViewById(ViewIds.tv_target_language))).setText(lang.getTitle());
                            translateText();
                        }
                    })
                    .show();
        });

        root = getView();
        ((QMUIAlphaImageButton) (root == null ? null : root.findViewById(ViewIds.btn_swap))).setOnClickListener((v) -> {
            // With source "auto" nothing is swapped, so "auto" never becomes the target code.
            if ("auto".equals(sourceLang)) return;

            // The old source code is saved first, because sourceLang is overwritten before
            // targetLang receives it.
            String temp = sourceLang;
            View current = getView();
            // The source label text is copied before the source view is overwritten. Without this,
            // both labels would end up showing the target's text.
            String sourceText = ((QMUIAlphaTextView) (current == null ? null : current.findViewById(ViewIds.tv_source_language))).getText().toString();
            current = getView();
            TextView sourceView = (QMUIAlphaTextView) (current == null ? null : current.findViewById(ViewIds.tv_source_language));
            current = getView();
            sourceView.setText(((QMUIAlphaTextView) (current == null ? null : current.findViewById(ViewIds.tv_target_language))).getText());
            current = getView();
            ((QMUIAlphaTextView) (current == null ? null : current.findViewById(ViewIds.tv_target_language))).setText(sourceText);

            // Codes are swapped after the labels. For example, source "en" and target "kor" become
            // source "kor" and target "en", and the text is translated again.
            sourceLang = targetLang;
            targetLang = temp;

            translateText();
        });

        root = getView();
        ((TextView) (root == null ? null : root.findViewById(ViewIds.et_translate))).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Runs on every edit, so each keystroke can start a new translation request for
            // eligible users.
            @Override public void afterTextChanged(Editable e) { translateText(); }
        });

        root = getView();
        ((QMUIAlphaImageButton) (root == null ? null : root.findViewById(ViewIds.btn_copy))).setOnClickListener((v) -> {
            View current = getView();
            String text = ((TextView) (current == null ? null : current.findViewById(ViewIds.tv_result))).getText().toString();
            // An empty result is never copied.
            if (text.length() > 0) {
                App.getContext().copyToClipboard(text);
            }
        });
    }

    @Override
    protected void onLazyInit() {
        View root = getView();
        ((QMUITopBarLayout) (root == null ? null : root.findViewById(ViewIds.top_bar))).post(() -> {
            switch (pendingAction) {
                case 0:
                    PermissionUtils.requestPermissions(this, () -> {
                        Pair[] params = {TuplesKt.to("TYPE", 1)};
                        // The photograph screen opens inside the callback given to
                        // requestPermissions, with extra "TYPE" set to 1.
                        AnkoInternals.internalStartActivity(requireActivity(), PhotographActivity.class, params);
                    }, Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                    break;
                case 1:
                    AnkoInternals.internalStartActivity(requireActivity(), TranslateVoiceActivity.class, new Pair[0]);
                    break;
                case 2:
                    AnkoInternals.internalStartActivity(requireActivity(), MineActivity.class, new Pair[0]);
                    break;
            }
            // Reset after any branch, so a stored action fires once and a later lazy init with
            // nothing pending does nothing.
            pendingAction = -1;
        });
    }
}
