/*
 * A dialog filled from a FileBean: setFmodel must come before the first show, since onCreate reads
 * the model then and fills the views only once.
 */
package com.calrezo.dzxc.asix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.calrezo.dzxc.asix.entity.FileBean;
import com.zhima.yingshi.asix.R;

import java.io.File;

/**
 * Details of a file or folder: name, path, size and last change.
 */
public class DetailsDialog extends Dialog {
    private FileBean fmodel;

    public DetailsDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public void setFmodel(FileBean fmodel) {
        this.fmodel = fmodel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_details);
        // Size and time are read from the disk at creation, not from the bean, through the blankj
        // FileUtils; lastModified is 0 for a missing path, which formats as the epoch.
        File file = new File(fmodel.getPath());
        ((TextView) findViewById(R.id.tv_name)).setText(fmodel.getName());
        ((TextView) findViewById(R.id.tv_path)).setText(fmodel.getPath());
        ((TextView) findViewById(R.id.tv_size)).setText(FileUtils.getSize(file));
        ((TextView) findViewById(R.id.tv_time)).setText(TimeUtils.millis2String(file.lastModified(), "yyyy-MM-dd HH:mm:ss"));
        // The confirm icon only closes the dialog.
        findViewById(R.id.iv_confirm).setOnClickListener(v -> dismiss());
    }
}
