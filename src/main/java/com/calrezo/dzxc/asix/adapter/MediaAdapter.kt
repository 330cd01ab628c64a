/*
 * A grid of media for picking up to max items, where a tap toggles an item. Picks are kept in
 * order in a list and matched by path, so preselected items built elsewhere still count as picked.
 * Each picked cell shows its order number, and unpicked cells show an empty translucent dark
 * badge. After each change the listener receives the new count, and it hears onMaxReached when a
 * pick is refused.
 */
package com.calrezo.dzxc.asix.adapter

import android.graphics.Color
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.calrezo.dzxc.asix.entity.MediaModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhima.yingshi.asix.R

/**
 * 媒体选择列表：点击切换选中，按选择顺序编号，最多 max 个；预选项按路径标记
 */
class MediaAdapter(
    list: ArrayList<MediaModel>,
    private val max: Int,
    preselected: ArrayList<MediaModel> = ArrayList()
) : BaseQuickAdapter<MediaModel, BaseViewHolder>(R.layout.item_media, list) {

    interface OnSelectionListener {
        fun onMaxReached()
        fun onItemSelected(number: Int)
    }

    /**
     * A copy, so picking and unpicking never change the caller's preselected list.
     */
    private val selected = ArrayList(preselected)
    private var listener: OnSelectionListener? = null

    init {
        setOnItemClickListener { _, _, position -> toggle(position) }
    }

    fun setOnSelectionListener(listener: OnSelectionListener) {
        this.listener = listener
        // Pre-picked items count from the start.
        if (selected.isNotEmpty()) listener.onItemSelected(selected.size)
    }

    fun selectedItems(): ArrayList<MediaModel> = ArrayList(selected)

    /**
     * Returns -1 when no pick has the same path.
     */
    private fun indexOf(item: MediaModel) = selected.indexOfFirst { it.path == item.path }

    private fun toggle(position: Int) {
        val item = getItem(position)
        val index = indexOf(item)
        if (index >= 0) {
            selected.removeAt(index)
            // The numbers of later picks move down by one.
            notifyDataSetChanged()
        } else if (selected.size >= max) {
            // A pick beyond max is refused, and the unchanged count is not reported again.
            listener?.onMaxReached()
            return
        } else {
            selected.add(item)
            notifyItemChanged(position + headerLayoutCount)
        }
        listener?.onItemSelected(selected.size)
    }

    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        Glide.with(context).load(item.path).centerCrop().error(R.mipmap.ic_audio_icon_5)
            .into(holder.getView<ImageView>(R.id.iv_media))
        val index = indexOf(item)
        // Numbers are 1-based and follow pick order; for example, the second pick shows 2.
        holder.setText(R.id.tv_media_check, if (index >= 0) "${index + 1}" else "")
            .setBackgroundColor(R.id.tv_media_check, if (index >= 0) Color.parseColor("#FF3A7AFE") else Color.parseColor("#66000000"))
            .setText(R.id.tv_media_duration, item.duration ?: "")
            .setText(R.id.tv_media_name, if (item.duration == null) "" else item.name)
    }
}
