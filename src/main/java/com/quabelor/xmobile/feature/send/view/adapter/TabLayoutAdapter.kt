/*
 * Pages a fixed list of fragments and matches tab titles to them by index. Only the visible page
 * is resumed, and the others stay started.
 */
package com.quabelor.xmobile.feature.send.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabLayoutAdapter(fm: FragmentManager, private val fragments: List<Fragment>, private val tabs: List<String>) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = fragments.size

    /**
     * tabs must have at least as many entries as fragments, or this lookup throws
     * IndexOutOfBoundsException.
     */
    override fun getPageTitle(position: Int): CharSequence = tabs[position]

    override fun getItem(position: Int): Fragment = fragments[position]
}
