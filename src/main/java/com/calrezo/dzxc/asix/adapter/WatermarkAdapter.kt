package com.calrezo.dzxc.asix.adapter

import com.calrezo.dzxc.asix.util.ThisUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhima.yingshi.asix.R

/** The watermark images of ThisUtils.getWatermark2(), in its order, so a position indexes both. */
class WatermarkAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_image_edit, ThisUtils.getWatermark2().toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.iv_image, item)
    }
}
