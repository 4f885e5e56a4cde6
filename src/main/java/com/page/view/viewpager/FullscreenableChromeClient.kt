package com.page.view.viewpager

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout

/** Shows a page's full-screen video over the whole activity window and takes it down again. */
class FullscreenableChromeClient(private val activity: Activity) : WebChromeClient() {

    private var customView: View? = null
    private var callback: CustomViewCallback? = null

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }
        customView = view
        this.callback = callback
        (activity.window.decorView as FrameLayout).addView(view,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun onHideCustomView() {
        (activity.window.decorView as FrameLayout).removeView(customView ?: return)
        customView = null
        callback?.onCustomViewHidden()
        callback = null
    }
}
