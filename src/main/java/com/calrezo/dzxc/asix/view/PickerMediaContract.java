/*
 * Opens the media picker screen with the picker options and the items already picked, and turns
 * its answer into a PickerMediaResult. The request code stored by createIntent is echoed by
 * parseResult, so both must run on the same instance, in that order.
 */
package com.calrezo.dzxc.asix.view;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.calrezo.dzxc.asix.activity.PickerMediaActivity;
import com.calrezo.dzxc.asix.entity.MediaModel;
import com.calrezo.dzxc.asix.entity.PickerMediaParameter;
import com.calrezo.dzxc.asix.entity.PickerMediaResult;

import java.util.ArrayList;

/**
 * 打开 PickerMediaActivity，结果码 1000 表示已选择
 */
public class PickerMediaContract extends ActivityResultContract<PickerMediaParameter, PickerMediaResult> {
    /**
     * Holds the code of the most recent launch through this instance.
     */
    private int requestCode;

    @Override
    public Intent createIntent(Context context, PickerMediaParameter input) {
        requestCode = input.getRequestCode();
        return new Intent(context, PickerMediaActivity.class)
                .putExtra("PickerMediaOptions", input)
                .putParcelableArrayListExtra("PickerMedia", input.getPickerData());
    }

    @Override
    public PickerMediaResult parseResult(int resultCode, Intent intent) {
        ArrayList<MediaModel> items = intent == null ? null : intent.getParcelableArrayListExtra("PickerMediaOptions");
        // Only result code 1000 with a list present counts as picked. Any other code, or a missing
        // intent or list, gives an empty list with success false.
        if (resultCode != 1000 || items == null) {
            return new PickerMediaResult(false, requestCode, new ArrayList<>());
        }
        return new PickerMediaResult(true, requestCode, items);
    }
}
