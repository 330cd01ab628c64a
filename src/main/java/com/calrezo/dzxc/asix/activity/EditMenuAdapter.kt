/*
 * Shows each Int item as an image in iv_image of item_image_edit; the Int must be a resource id,
 * since convertIcon hands it to setImageResource.
 */
package com.calrezo.dzxc.asix.activity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhima.yingshi.asix.R

class EditMenuAdapter(list: ArrayList<Int>) : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_image_edit, list) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        convertIcon(holder, item)
    }

    protected fun convertIcon(holder: BaseViewHolder, icon: Int) {
        holder.setImageResource(R.id.iv_image, icon)
    }

}
