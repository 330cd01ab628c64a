/*
 * Shows one picture per page, loaded with Glide from each DataModel's path. When attached to a
 * SlidingRecyclerView, it takes over that view's page-change callback. It stores the settled
 * position as the current one and passes that picture's path to the select listener;
 * getCurrentPath reads the same position.
 */
package com.calrezo.dzxc.asix.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calrezo.dzxc.asix.entity.DataModel;
import com.calrezo.dzxc.asix.view.wallpaper.SlidingRecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zhima.yingshi.asix.R;

/**
 * One page per picture; the page that settles in a SlidingRecyclerView becomes the current one.
 */
public class ImageDetailsAdapter extends BaseQuickAdapter<DataModel, BaseViewHolder> {
    public interface OnSelectListener {
        void onSelect(String path);
    }

    private final Context mContext;
    private OnSelectListener onSelectListener;
    /**
     * Stays NO_POSITION until the first page change, so getCurrentPath returns null until then.
     */
    private int currentPosition = RecyclerView.NO_POSITION;

    public ImageDetailsAdapter(Context context) {
        super(R.layout.item_image_details, null);
        mContext = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, DataModel item) {
        Glide.with(mContext).load(item.getPath()).into((ImageView) holder.getView(R.id.iv_image));
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // With any other RecyclerView no page changes reach the adapter, so currentPosition stays
        // NO_POSITION.
        if (recyclerView instanceof SlidingRecyclerView) {
            ((SlidingRecyclerView) recyclerView).setOnPageChangeListener(this::select);
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    public String getCurrentPath() {
        DataModel item = getItemOrNull(currentPosition);
        return item == null ? null : item.getPath();
    }

    private void select(int position) {
        currentPosition = position;
        String path = getCurrentPath();
        // Nothing is reported when no listener is set or the position has no item.
        if (onSelectListener != null && path != null) {
            onSelectListener.onSelect(path);
        }
    }
}
