/*
 * Rebuilds a row of page dots inside a LinearLayout: every dot is grey except the one at
 * current_index, which takes the accent color.
 */
package com.page.view.viewpager

import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.ralroria.bcom.setGlide
import com.ralroria.intgviewer.R

class BaseIndicator {

    /**
     * view must be a LinearLayout, and current_index must lie in 0 until total whenever total is
     * above zero. For total 3 and current_index 1, three grey dots are added and the middle one is
     * then tinted with the accent color.
     */
    fun setIndicator(context: Context, current_index: Int, view: View, total: Int) {
        val circle_layout = view as LinearLayout
        val dots: Array<ImageView?> = arrayOfNulls(total)
        circle_layout.removeAllViews()
        for (i in dots.indices) {
            dots[i] = ImageView(context)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams(15, 15)
            )
            // A 15 by 15 size plus a 10 margin on each side gives each dot a 35 by 35 pixel
            // footprint.
            params.setMargins(10, 10, 10, 10)
            dots[i]!!.layoutParams = params
            setGlide(context, dots[i]!!, R.drawable.shape_circle)

            dots[i]!!.setColorFilter(
                context.resources.getColor(com.ralroria.bcom.R.color.grey_20),
                PorterDuff.Mode.SRC_IN
            )
            circle_layout.addView(dots[i])
        }
        if (dots.isNotEmpty()) {
            setGlide(context, dots[current_index]!!, R.drawable.shape_circle)
            dots[current_index]!!.setColorFilter(
                context.resources.getColor(com.ralroria.bcom.R.color.colorAccent),
                PorterDuff.Mode.SRC_IN
            )
        }
    }


}
