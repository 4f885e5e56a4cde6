package com.page.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.page.view.fragment.PlayListFragment

/** One playlist page per tab. */
class PagerAdapter(fm: FragmentManager, private val tabCount: Int) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = PlayListFragment()

    override fun getCount() = tabCount
}
