package com.calrezo.dzxc.asix.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhima.yingshi.asix.R

/** Frame colours (ARGB ints), one selected at a time; the first is selected at the start. */
class FrameColorAdapter(colors: ArrayList<Int>) : BaseTextAdapter<Int, BaseViewHolder>(R.layout.item_frame_color, colors) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setBackgroundColor(R.id.v_color, item)
        holder.itemView.isSelected = holder.adapterPosition == selectedPosition
    }

    fun setSelectedPosition(position: Int) {
        select(position)
    }

    fun getSelectedColor(): Int = getItem(selectedPosition)
}
