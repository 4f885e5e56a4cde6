/*
 * Shows a non-cancelable, transparent dialog with a looping Lottie animation from the asset
 * material loading.json at half scale. The constructor sets up the window and builds the content
 * once, so the lottie view exists before show starts it playing. The dialog is its own dismiss
 * listener, so dismissing it clears the animation.
 */
package com.page.view.loading

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import com.airbnb.lottie.LottieAnimationView
import com.ralroria.intgviewer.R

class LoadingDialog(context: Context?) :
    Dialog(context!!, R.style.TransparentProgressDialog),
    DialogInterface.OnDismissListener {

    lateinit var lottie: LottieAnimationView
    var layout: LinearLayout? = null

    init {
        window!!.attributes.apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }.run {
            window!!.attributes = this
        }
        setTitle(null)
        setCancelable(false)
        setOnCancelListener(null)
        // Window features are requested here, before setLottie adds content, because Android
        // refuses feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS)

        window!!.requestFeature(Window.FEATURE_PROGRESS)
        window!!.requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS)

        setLottie()
    }

    private fun setLottie() {
        if (layout==null)
            layout = LinearLayout(context)
        lottie = LottieAnimationView(context)
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lottie.setAnimation("material loading.json")
        lottie.setScale(0.5f)
            lottie.loop(true)
        layout!!.addView(lottie, lp)

        addContentView(layout!!, lp)
        setOnDismissListener(this)
    }

    override fun show() {
        lottie.playAnimation()
        super.show()
    }

    /**
     * This runs because setLottie registered the dialog as its own dismiss listener.
     */
    override fun onDismiss(dialog: DialogInterface) {
        lottie.clearAnimation()
        super.dismiss()
    }
}
