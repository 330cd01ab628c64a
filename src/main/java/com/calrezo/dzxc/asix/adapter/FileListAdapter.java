/*
 * Lists HomeFileModel folders for the folder picker, showing icon, name, count and time. Picks are
 * kept in a set apart from the list data, so they survive rebinds. getSelectedItems walks the
 * current data, so results follow list order and picks no longer in the list drop out. Row taps
 * and long taps are passed on through the adapter's own listener interface.
 */
package com.calrezo.dzxc.asix.adapter;

import com.calrezo.dzxc.asix.entity.HomeFileModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zhima.yingshi.asix.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Folder rows of the folder picker: a tap on the row goes to the listener, a tap on the check box
 * picks or unpicks the folder.
 */
public class FileListAdapter extends BaseQuickAdapter<HomeFileModel, BaseViewHolder> {
    /**
     * Membership uses HomeFileModel's equals and hashCode.
     */
    private final Set<HomeFileModel> selected = new HashSet<>();

    public FileListAdapter(List<HomeFileModel> data) {
        super(R.layout.item_select_folder, data);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // The library's position-only callbacks become calls that also carry the row's model. The
        // long-tap handler returns true, which consumes the long press so no click follows it.
        setOnItemClickListener((adapter, view, position) -> listener.onItemClick(getItem(position), position));
        setOnItemLongClickListener((adapter, view, position) -> {
            listener.onItemLongClick(getItem(position), position);
            return true;
        });
    }

    /** The picked folders among the rows shown now, in list order. */
    public ArrayList<HomeFileModel> getSelectedItems() {
        ArrayList<HomeFileModel> list = new ArrayList<>();
        for (HomeFileModel model : getData()) {
            if (selected.contains(model)) list.add(model);
        }
        return list;
    }

    @Override
    protected void convert(BaseViewHolder holder, HomeFileModel item) {
        holder.setImageResource(R.id.iv_image, item.getIcon())
                .setText(R.id.tv_name, item.getFileName())
                .setText(R.id.tv_size, item.getCount())
                .setText(R.id.tv_time, item.getTime())
                .setImageResource(R.id.iv_item_home_file_check, selected.contains(item) ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        holder.getView(R.id.iv_item_home_file_check).setOnClickListener(v -> {
            // remove returns false when the folder was not picked, so this one line toggles the
            // pick in both directions.
            if (!selected.remove(item)) selected.add(item);
            notifyItemChanged(holder.getAdapterPosition());
        });
    }

    public interface OnItemClickListener {
        void onItemClick(HomeFileModel model, int position);

        void onItemLongClick(HomeFileModel model, int position);
    }
}
