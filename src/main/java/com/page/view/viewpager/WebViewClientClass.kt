package com.page.view.viewpager

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ralroria.intgviewer.BaseActivity

/** Keeps followed links in the WebView and shows the progress bar while a page loads. */
class WebViewClientClass : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        view.loadUrl(url)
        return true
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        fragmentObj.progressBar?.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView, url: String?) {
        fragmentObj.progressBar?.visibility = View.GONE
        (view.context as? BaseActivity)?.hideProgressDialog()
    }
}
