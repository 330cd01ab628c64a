/*
 * Binds FileBean rows for the file manager: a folder or file icon, chosen by whether the path is a
 * directory, then the name and a check box. checkedPosition holds the single checked row, and -1
 * means none. Setting it rebinds every row, so the old row clears its check and the new row shows
 * its action bar.
 */
package com.calrezo.dzxc.asix.adapter;

import com.calrezo.dzxc.asix.entity.FileBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zhima.yingshi.asix.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the file manager. At most one row is checked (-1: none); the checked row shows its
 * actions copy, move, delete and details.
 */
public class FileAdapter extends BaseQuickAdapter<FileBean, BaseViewHolder> {
    private int checkedPosition = -1;

    public FileAdapter(ArrayList<FileBean> data) {
        super(R.layout.item_wj_file, data);
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    public void setCheckedPosition(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, FileBean item) {
        // The row's own position is compared with checkedPosition; for example, checkedPosition 2
        // checks only the third row and shows only that row's actions.
        boolean checked = getItemPosition(item) == checkedPosition;
        holder.setImageResource(R.id.iv_image, new File(item.getPath()).isDirectory() ? R.mipmap.ic_wjj : R.mipmap.ic_file_icon_1)
                .setText(R.id.tv_name, item.getName())
                .setImageResource(R.id.iv_item_home_file_check, checked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background)
                .setGone(R.id.ll_file_actions, !checked);
    }
}
