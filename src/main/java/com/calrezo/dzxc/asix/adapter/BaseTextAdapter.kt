package com.calrezo.dzxc.asix.adapter

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A list with one selected row (the first one at start). Subclasses highlight the row whose position
 * equals selectedPosition in convert.
 */
abstract class BaseTextAdapter<T, VH : BaseViewHolder>(@LayoutRes layoutRes: Int, data: MutableList<T>?) :
    BaseQuickAdapter<T, VH>(layoutRes, data) {

    var selectedPosition = 0
        private set

    /** Selects position and rebinds the old and new rows; false when it was already selected. */
    fun select(position: Int): Boolean {
        if (position == selectedPosition) return false
        val old = selectedPosition
        selectedPosition = position
        notifyItemChanged(old + headerLayoutCount)
        notifyItemChanged(position + headerLayoutCount)
        return true
    }
}
