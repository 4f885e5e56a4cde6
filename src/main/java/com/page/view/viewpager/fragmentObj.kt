/*
 * Holds one shared progress bar reference for the pager fragments.
 */
package com.page.view.viewpager

import android.widget.ProgressBar

object fragmentObj{
    var progressBar: ProgressBar? = null

}
