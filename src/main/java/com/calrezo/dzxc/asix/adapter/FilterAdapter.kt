package com.calrezo.dzxc.asix.adapter

import com.calrezo.dzxc.asix.entity.FilterModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhima.yingshi.asix.R

/** The album filters, one selected at a time; the first (no filter) at the start. */
class FilterAdapter(list: MutableList<FilterModel>) : BaseQuickAdapter<FilterModel, BaseViewHolder>(R.layout.item_filter, list) {
    private var selectedPosition = 0

    override fun convert(holder: BaseViewHolder, item: FilterModel) {
        holder.setImageResource(R.id.iv_filter_icon, item.icon)
        holder.setText(R.id.tv_filter_name, item.name)
        holder.itemView.isSelected = holder.adapterPosition == selectedPosition
    }

    /** Selects the item; false when it was already selected. */
    fun select(position: Int): Boolean {
        if (position == selectedPosition) return false
        val old = selectedPosition
        selectedPosition = position
        notifyItemChanged(old)
        notifyItemChanged(position)
        return true
    }
}
