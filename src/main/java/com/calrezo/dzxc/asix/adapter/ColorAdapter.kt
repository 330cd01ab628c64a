package com.calrezo.dzxc.asix.adapter

import android.graphics.Color
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhima.yingshi.asix.R

/** The text colours to pick from; the first (white) is selected at start, like the preview's colour. */
class ColorAdapter : BaseTextAdapter<Int, BaseViewHolder>(
    R.layout.item_color,
    mutableListOf(
        Color.WHITE, Color.BLACK, Color.RED, 0xFFFF9800.toInt(), Color.YELLOW,
        Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0.toInt(), 0xFFE91E63.toInt()
    )
) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setBackgroundColor(R.id.view_color, item)
        holder.itemView.setBackgroundColor(if (selectedPosition == holder.adapterPosition) Color.LTGRAY else Color.TRANSPARENT)
    }
}
