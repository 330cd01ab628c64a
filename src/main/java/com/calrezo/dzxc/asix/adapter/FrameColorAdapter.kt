package com.calrezo.dzxc.asix.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhima.yingshi.asix.R

/** Frame colours (ARGB ints), one selected at a time; the first is selected at the start. */
class FrameColorAdapter(colors: ArrayList<Int>) : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_frame_color, colors) {
    private var selectedPosition = 0

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setBackgroundColor(R.id.v_color, item)
        holder.itemView.isSelected = holder.adapterPosition == selectedPosition
    }

    fun setSelectedPosition(position: Int) {
        val old = selectedPosition
        selectedPosition = position
        notifyItemChanged(old)
        notifyItemChanged(position)
    }

    fun getSelectedColor(): Int = getItem(selectedPosition)
}
