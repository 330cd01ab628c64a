/*
 * Serves the given fragments as pager pages in list order; with
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page being shown is resumed.
 */
package com.calrezo.dzxc.asix.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.calrezo.dzxc.asix.base.BaseFragment

/** One page per fragment, in list order. */
class TabPagerAdapter(fm: FragmentManager, private val fragments: ArrayList<BaseFragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
