/*
 * A ViewPager page that shows its PageModel's web page in a WebView, or that model's search
 * results when PageMananer holds a search word. onCreateView first copies the constructor
 * listeners into the mutable listener fields unless they were already set. It then inflates the
 * layout, puts the page's progress bar in the shared fragmentObj and hides it, and calls
 * initWebview. initWebview sets up the WebView, handles the back key, loads the first URL and
 * reports the scroll direction. setSearch uses mWebView, so it must only be called after
 * onCreateView has run.
 */
package com.page.view.viewpager

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import com.ralroria.intgviewer.R
import com.google.android.gms.tasks.OnSuccessListener
import com.model.PageModel
import com.page.PageMananer
import java.net.URLEncoder

/**
 * PageModel를 사용하고 클릭이벤트를 생성하기 위한 값을 가진다.
 */
class MainSerchPagerFragment(
    val position: Int,
    val model: PageModel,
    val onMainPagerFragmentClick: OnSuccessListener<PageModel>,
    val onScrollChanged: OnSuccessListener<Boolean>,
) : AbsMainPagerFragment(position) {

    /**
     * Gets true when the page scrolls up and false otherwise. onCreateView fills it from
     * onScrollChanged only while it is null, so a listener set before the view is created is kept.
     */
    var mScrollChanged: OnSuccessListener<Boolean>? = null
    var onSuccessListener: OnSuccessListener<PageModel>? = null

    /**
     * Assigned in onCreateView. Reading it earlier, for example through setSearch, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mWebView: WebView

    override fun title(): String = "title"
    override fun image(): String = "image"
    override fun desc(): String = "desc"
    override fun type(): String = model.type!!
    override fun subBtn(): String = "subBtn"
    override fun model(): PageModel = model

    private var webviewUrl: String = ""
    /**
     * Holds the last word passed to setSearch. It starts empty, so calling setSearch with an empty
     * string before any search loads nothing.
     */
    private var isSearchWord: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        if (mScrollChanged == null) mScrollChanged = onScrollChanged
        if (onSuccessListener == null) onSuccessListener = onMainPagerFragmentClick

        val root: View = inflater.inflate(R.layout.main_search_view_pager_fragment, container, false)
        mWebView = root.findViewById<WebView>(R.id.web_view)
        // The bar goes into a shared singleton, so each new view replaces the bar stored by the
        // view created before it.
        fragmentObj.progressBar = root.findViewById<ProgressBar>(com.ralroria.bcom.R.id.progress_bar)
        fragmentObj.progressBar!!.visibility = (View.GONE)
        initWebview()

        return root
    }

    fun setSearch(str: String) {
        // Repeating the last word skips the reload; the word is URL-encoded and appended after
        // search_pageurl.
        if (isSearchWord == str) return
        isSearchWord = str
        mWebView.loadUrl(model.search_pageurl + URLEncoder.encode(str, "UTF-8"))
    }

    private fun initWebview() {
        val settings = mWebView.settings
        settings.javaScriptEnabled = true //js enable
        settings.setSupportMultipleWindows(false) //window.open() 지원여부
        settings.setSupportZoom(true) //zoom 지원 여부
        settings.setAppCacheEnabled(false) //appcache 사용 여부
        settings.displayZoomControls = true //zoom 가능 여부 true면 zoom버튼 노출

        //set web client
        mWebView.webViewClient = WebViewClientClass()
        mWebView.webChromeClient = WebChromeClient()


        if (mWebView.canGoBack()) {
        }

        // 뒤로가기 이벤트
        mWebView.setOnKeyListener(View.OnKeyListener { view, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Only the key release with history is consumed. The press, and any back key when
                // there is no history, return false and reach the host.
                if (event.action == KeyEvent.ACTION_UP && mWebView.canGoBack()) {
                    mWebView.goBack()
                    return@OnKeyListener true
                }
            }
            false
        })


        //load url
        if (PageMananer.curSearchWord.isNullOrBlank()) {
            mWebView.loadUrl(model.pageurl)
        } else {
            setSearch(PageMananer.curSearchWord!!)
        }


        // setup webview event
        mWebView.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            if (scrollY < oldScrollY) {
                mScrollChanged?.onSuccess(true)
            } else {
                mScrollChanged?.onSuccess(false)
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
