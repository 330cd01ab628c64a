/*
 * Binds each string to the tv_title TextView of item_image_tp and marks a row selected when its
 * position equals the inherited selectedPosition.
 */
package com.calrezo.dzxc.asix.activity

import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calrezo.dzxc.asix.adapter.BaseTextAdapter
import com.zhima.yingshi.asix.R

class AutoPlayAdapter(list: ArrayList<String>) : BaseTextAdapter<String, BaseViewHolder>(R.layout.item_image_tp, list) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val textView = holder.getView<TextView>(R.id.tv_title)
        textView.text = item

        val position = holder.adapterPosition

        // Assigned on every bind, so a reused row never keeps a stale selected state.
        textView.isSelected = selectedPosition == position
    }

}
