/*
 * Narrows the base pager fragment by also requiring a sub-button string and a PageModel.
 */
package com.page.view.viewpager

import com.model.PageModel

abstract class AbsMainPagerFragment(position: Int):AbsBasePagerFragment(position) {

    abstract fun subBtn():String
    abstract fun model():PageModel
    abstract override fun title():String
    abstract override fun desc():String
    abstract override fun image():String

}
