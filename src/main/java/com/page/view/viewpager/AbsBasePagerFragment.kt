/*
 * Abstract Fragment whose subclasses must supply title, description, image and type strings.
 */
package com.page.view.viewpager

import androidx.fragment.app.Fragment

abstract class AbsBasePagerFragment(position: Int) : Fragment() {

    abstract fun title(): String
    abstract fun desc(): String
    abstract fun image(): String
    abstract fun type(): String

}
