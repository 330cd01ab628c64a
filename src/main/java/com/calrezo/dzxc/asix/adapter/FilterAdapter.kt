package com.calrezo.dzxc.asix.adapter

import com.calrezo.dzxc.asix.entity.FilterModel
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhima.yingshi.asix.R

/** The album filters, one selected at a time; the first (no filter) at the start. */
class FilterAdapter(list: MutableList<FilterModel>) : BaseTextAdapter<FilterModel, BaseViewHolder>(R.layout.item_filter, list) {
    override fun convert(holder: BaseViewHolder, item: FilterModel) {
        holder.setImageResource(R.id.iv_filter_icon, item.icon)
        holder.setText(R.id.tv_filter_name, item.name)
        holder.itemView.isSelected = holder.adapterPosition == selectedPosition
    }
}
