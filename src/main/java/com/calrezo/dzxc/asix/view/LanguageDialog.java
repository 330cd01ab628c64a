package com.calrezo.dzxc.asix.view;

import android.content.Context;
import android.content.DialogInterface;

import com.calrezo.dzxc.asix.entity.LanguageModel;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.List;

/**
 * Menu dialog that lists languages by title; the listener gets the index of the picked one.
 */
public class LanguageDialog extends QMUIDialog.MenuDialogBuilder {

    public LanguageDialog(Context context) {
        super(context);
    }

    public LanguageDialog addItems(List<LanguageModel> languages, DialogInterface.OnClickListener listener) {
        CharSequence[] titles = new CharSequence[languages.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = languages.get(i).getTitle();
        }
        addItems(titles, listener);
        return this;
    }
}
