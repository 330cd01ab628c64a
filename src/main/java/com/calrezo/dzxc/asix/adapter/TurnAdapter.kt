package com.calrezo.dzxc.asix.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhima.yingshi.asix.R
import com.hw.photomovie.PhotoMovieFactory.PhotoMovieType

/** The transitions of the album video, one selected at a time; the first (the album's default) at the start. */
class TurnAdapter : BaseTextAdapter<TurnAdapter.Turn, BaseViewHolder>(
    R.layout.item_turn,
    mutableListOf(
        TurnAdapter.Turn("左右滑动", PhotoMovieType.HORIZONTAL_TRANS), TurnAdapter.Turn("上下滑动", PhotoMovieType.VERTICAL_TRANS),
        TurnAdapter.Turn("缩放", PhotoMovieType.SCALE), TurnAdapter.Turn("渐变", PhotoMovieType.GRADIENT),
    ),
) {
    class Turn(val name: String, private val type: PhotoMovieType) {
        fun getType(): PhotoMovieType = type
    }

    override fun convert(holder: BaseViewHolder, item: Turn) {
        holder.setText(R.id.tv_turn_name, item.name)
        holder.itemView.isSelected = holder.adapterPosition == selectedPosition
    }
}
