/*
 * Shows a non-cancelable, transparent dialog with a looping Lottie animation at 0.3 scale. The
 * constructor only configures the window and requests its features, so that happens before any
 * content exists. Each show then calls setLayout, which builds a new layout and animation view and
 * passes them to setContentView. No reference to the animation view is kept.
 */
package com.page.view.loading

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.AnimationDrawable
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import com.airbnb.lottie.LottieAnimationView
import com.ralroria.intgviewer.R

class LoadingDimDialog(context: Context?) :
    Dialog(context!!, R.style.TransparentProgressDialog),
    DialogInterface.OnDismissListener {
    private var anim: AnimationDrawable? = null

    init {
        window!!.attributes.apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }.run {
            window!!.attributes = this
        }
        setTitle(null)
        setCancelable(false)
        setOnCancelListener(null)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS)

        window!!.requestFeature(Window.FEATURE_PROGRESS)
        window!!.requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS)
    }

    private fun setLayout() {
        val layout = LinearLayout(context)
        val lottie = LottieAnimationView(context)
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lottie.setAnimation("material loading.json")
        lottie.setScale(0.3f)
        // Playback starts while the view is built, so show needs no separate play call, and
        // loop(true) makes the animation repeat.
        lottie.playAnimation()
        lottie.loop(true)
        layout.addView(lottie, lp)

        setContentView(layout, lp)
        // The dialog registers itself for its own onDismiss, and doing this again on every show
        // just sets the same listener again.
        setOnDismissListener(this)
    }

    override fun show() {
        super.show()
        // Content is built on each show, after super.show, rather than in init; it replaces
        // the content of an earlier show.
        setLayout()
    }

    override fun onDismiss(dialog: DialogInterface) {
        anim?.also {
            if (it.isRunning) {
                it.stop()
                anim = null
            }
        }
    }
}
