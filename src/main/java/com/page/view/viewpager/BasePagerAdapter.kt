/*
 * Supplies pager pages from a list and casts each element to Fragment when its page is requested,
 * so an element that is not a Fragment throws ClassCastException.
 */
package com.page.view.viewpager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class BasePagerAdapter<T>(fragmentManager: FragmentManager, list: ArrayList<T>) :
    FragmentPagerAdapter(fragmentManager) {

    lateinit var mList: ArrayList<T>

    init {
        mList = list
    }

    override fun getItem(position: Int) = mList[position] as Fragment

    override fun getCount() = mList.size

}
