package com.calrezo.dzxc.asix.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhima.yingshi.asix.R
import f.f.a.b_2

/** The transitions of the album video, one selected at a time; the first (the album's default) at the start. */
class TurnAdapter : BaseTextAdapter<TurnAdapter.Turn, BaseViewHolder>(
    R.layout.item_turn,
    mutableListOf(
        TurnAdapter.Turn("左右滑动", b_2.b_3.HORIZONTAL_TRANS), TurnAdapter.Turn("上下滑动", b_2.b_3.VERTICAL_TRANS),
        TurnAdapter.Turn("缩放", b_2.b_3.SCALE), TurnAdapter.Turn("渐变", b_2.b_3.GRADIENT),
    ),
) {
    class Turn(val name: String, private val type: b_2.b_3) {
        fun getType(): b_2.b_3 = type
    }

    override fun convert(holder: BaseViewHolder, item: Turn) {
        holder.setText(R.id.tv_turn_name, item.name)
        holder.itemView.isSelected = holder.adapterPosition == selectedPosition
    }
}
