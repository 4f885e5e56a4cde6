/*
 * A ViewPager page that always loads its PageModel's pageurl in a WebView, using a
 * full-screen-capable chrome client tied to the host Activity. It shows the host BaseActivity's
 * progress dialog while the WebView is set up and hides it in onDestroy; failed casts in these two
 * calls are caught and logged. The companion object keeps static fields and one shared instance,
 * which setFragment replaces by building a new fragment. Every construction logs those static
 * fields from init. As in the search page, onCreateView fills the listener fields, inflates the
 * layout and then calls initWebview.
 */
package com.page.view.viewpager

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.ralroria.intgviewer.BaseActivity
import com.ralroria.intgviewer.R
import com.google.android.gms.tasks.OnSuccessListener
import com.model.PageModel
import com.orhanobut.logger.log

/**
 * PageModel를 사용하고 클릭이벤트를 생성하기 위한 값을 가진다.
 */
class MainWebviewPagerFragment(
    val position: Int,
    val model: PageModel,
    val onMainPagerFragmentClick: OnSuccessListener<PageModel>,
    val onScrollChanged: OnSuccessListener<Boolean>,
) : AbsMainPagerFragment(position) {

    /**
     * Holds process-wide state shared by every instance. The m-prefixed fields are read by the
     * init block, and each setFragment call overwrites the single fragment reference.
     */
    companion object {
        var mposition: Int = -1
        var mmodel: PageModel? = null
        var monMainPagerFragmentClick: OnSuccessListener<PageModel>? = null
        var monScrollChanged: OnSuccessListener<Boolean>? = null

        @JvmStatic
        var fragment: MainWebviewPagerFragment? = null

        fun setFragment(
            position: Int,
            model: PageModel,
            onMainPagerFragmentClick: OnSuccessListener<PageModel>,
            onScrollChanged: OnSuccessListener<Boolean>,
        ) {
            fragment = MainWebviewPagerFragment(
                position,
                model,
                onMainPagerFragmentClick,
                onScrollChanged,
            )
        }

    }

    /**
     * Runs for every instance, including those built by setFragment, and logs at error level
     * whatever the static fields hold at that moment (-1 and null by default).
     */
    init {
        log.e("mposition : $mposition")
        log.e("mmodel : $mmodel")
        log.e("monMainPagerFragmentClick : $monMainPagerFragmentClick")
        log.e("monScrollChanged : $monScrollChanged")
    }

    var mScrollChanged: OnSuccessListener<Boolean>? = null
    var onSuccessListener: OnSuccessListener<PageModel>? = null

    private lateinit var mWebView: WebView

    override fun title(): String = "title"
    override fun image(): String = "image"
    override fun desc(): String = "desc"
    override fun type(): String = model.type!!
    override fun subBtn(): String = "subBtn"
    override fun model(): PageModel = model

    private var webviewUrl: String = ""


    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Constructor listeners are used only when nothing was assigned to these fields
        // beforehand.
        if (mScrollChanged == null) mScrollChanged = onScrollChanged
        if (onSuccessListener == null) onSuccessListener = onMainPagerFragmentClick

        // Reuses the search page's layout, so the WebView is found by the same web_view id.
        val root: View = inflater.inflate(R.layout.main_search_view_pager_fragment, container, false)
        mWebView = root.findViewById<WebView>(R.id.web_view)
        initWebview()

        return root
    }

    /**
     * Shows the dialog before the WebView is set up. If the host is not a BaseActivity, the cast
     * fails, the exception is logged and setup continues without a dialog.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebview() {
// 로딩바
        try {
            (context as BaseActivity).showProgressDialog()
        }
        catch (e: Exception){
            log.e(e.toString())
        }


        val settings = mWebView.settings
        settings.javaScriptEnabled = true //js enable
        settings.setSupportMultipleWindows(false) //window.open() 지원여부
        settings.setSupportZoom(true) //zoom 지원 여부
        settings.setAppCacheEnabled(false) //appcache 사용 여부
        settings.displayZoomControls = true //zoom 가능 여부 true면 zoom버튼 노출

        //set web client
        mWebView.webViewClient = WebViewClientClass()
        // This cast is outside any try, so a context that is not an Activity throws here and stops
        // initWebview.
        mWebView.webChromeClient = FullscreenableChromeClient(context as Activity)


        if (mWebView.canGoBack()) {
        }

        // 뒤로가기 이벤트
        mWebView.setOnKeyListener(View.OnKeyListener { view, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Only the release of back is consumed while history exists. Otherwise false lets
                // the host handle the key.
                if (event.action == KeyEvent.ACTION_UP && mWebView.canGoBack()) {
                    mWebView.goBack()
                    return@OnKeyListener true
                }
            }
            false
        })


        //load url
        mWebView.loadUrl(model.pageurl)


        // setup webview event
        mWebView.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            if (scrollY < oldScrollY) {
                mScrollChanged?.onSuccess(true)
            } else {
                mScrollChanged?.onSuccess(false)
            }
        }

    }


    /**
     * Hides the dialog shown by initWebview before the fragment is destroyed. Any failure of the
     * cast, including a null context, is caught and logged so super.onDestroy still runs.
     */
    override fun onDestroy() {
        // 로딩바
        try {
            (context as BaseActivity).hideProgressDialog()
        }
        catch (e: Exception){
            log.e(e.toString())
        }

        super.onDestroy()
    }

}
