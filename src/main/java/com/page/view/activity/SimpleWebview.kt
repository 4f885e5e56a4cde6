/*
 * Shows a web page whose address comes from the newest post read from Firestore. It adds
 * bottom-navigation back and home controls. For system-level users it also offers a dialog that
 * writes a new post. onCreate starts an asynchronous read, and only its success callback picks the
 * latest non-blank desc, stores it in webviewUrl and then creates and loads mWebView. Until that
 * happens mWebView is uninitialized, so every back path falls back to finishing the activity.
 */
package com.page.view.activity

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import com.ralroria.bcom.Utils
import com.ralroria.firebase.FsManager
import com.ralroria.intgviewer.BaseActivity
import com.ralroria.intgviewer.R
import com.ralroria.sknmethodist.manager.firebase.AuthManager
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.firestore.QuerySnapshot
import com.orhanobut.logger.log
import com.page.model.CardTimeLineModel

class SimpleWebview : BaseActivity() {
    /**
     * Assigned only inside initWebview, which runs from the Firestore callback, so reading it
     * earlier throws.
     */
    private lateinit var mWebView: WebView
    private val TAG = "SimpleWebview"

    /**
     * Address first loaded into the web view; the back handlers compare against it to decide when
     * to close instead of stepping back.
     */
    private var webviewUrl : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simpe_webview)

        //FIRESTORE 데이터 읽어 오기
        FsManager.read(viewTypeTableName, object : OnSuccessListener<QuerySnapshot> {
            override fun onSuccess(queryDocumentSnapshots: QuerySnapshot?) {
                //Get url
                val findCardTimeLineModel = ArrayList<CardTimeLineModel>()
                // Documents whose desc is blank are skipped, so they never become a candidate URL.
                for (doc in queryDocumentSnapshots!!.documents) {
                    log.e("MAINYOUTBE", "doc.data: ${doc.data}")
                    log.e("MAINYOUTBE", "doc.data?.get(desc) : ${doc.data?.get("desc")}")

                    val desc   : String = doc.data?.get("desc") as String

                    if (desc.isNotBlank()) {
                        val cardTimeLineModel = CardTimeLineModel()
                        cardTimeLineModel.desc      = doc.data?.get("desc") as String
                        cardTimeLineModel.timeStamp = doc.data?.get("timeStamp") as String

                        findCardTimeLineModel.add(cardTimeLineModel)
                    }

                }

                //sort
                if(findCardTimeLineModel.size > 1)
                    // The sort compares timeStamp as text, so the newest entry ends up last only
                    // when timestamps order lexically, for example "20210105" after "20201231".
                    findCardTimeLineModel.sortBy { it.timeStamp }


                // With no usable documents the index is -1, the lookup throws and the catch leaves
                // webviewUrl empty and mWebView never created.
                try {
                    //get last url
                    webviewUrl = findCardTimeLineModel[findCardTimeLineModel.size-1].desc.toString()

                    // The web view is set up only once the URL is known, so it loads that address
                    // directly.
                    initWebview()
                }catch (e : Exception){
                    // no url found: the webview stays unloaded
                }
            }
        })

        // These run right after the read is started and before its callback, so navigation and the
        // button work while the page is still unloaded.
        initCommonfabTR()
        initNavigation()
    }

    private fun initNavigation() {
        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener{
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                //브라우저 탐색
                return when (item.itemId) {
                    //뒤로가기
                    R.id.navigation_back -> {
                        try {
                            // An originalUrl equal to the first address means the user is on the
                            // starting page, so back closes the screen; otherwise it steps back in
                            // history.
                            if(mWebView.originalUrl == webviewUrl)
                                finish()
                            else
                                mWebView.goBack()
                        }catch (e : Exception){
                            // Reached when mWebView is not yet initialized because the Firestore
                            // callback has not produced a URL.
                            finish()
                        }
                        true
                    }

                    // Consumes the selection without any action.
                    R.id.navigation_favorites -> {

                        true
                    }
                    //홈으로
                    R.id.navigation_home -> {
                        finish()
                        true
                    }
                    else -> false
                }
            }
        })
    }

    private fun initCommonfabTR() {
        // Hidden by default; only the system level reaches the lines that show it.
        findViewById<FloatingActionButton>(R.id.commonfabTR).visibility = View.GONE

        //권한 처리
        if (AuthManager.level != AuthManager.USER_LEVEL.SYSTEM_LEVEL)
            return

        findViewById<FloatingActionButton>(R.id.commonfabTR).visibility = View.VISIBLE
        findViewById<FloatingActionButton>(R.id.commonfabTR).setImageResource(R.drawable.ic_settings)
        findViewById<FloatingActionButton>(R.id.commonfabTR).setOnClickListener(View.OnClickListener {

            // The level is read again at click time rather than relying on the check made during
            // setup.
            if(AuthManager.level == AuthManager.USER_LEVEL.SYSTEM_LEVEL)
                showCustomDialog()
            else
                Toast.makeText(applicationContext, "권한이 없습니다.", Toast.LENGTH_SHORT).show();
        })
    }

    private fun initWebview() {
        mWebView = findViewById<WebView>(R.id.web_view)
        mWebView.loadUrl(webviewUrl)
        // JavaScript is enabled, and a default WebViewClient keeps link clicks inside this view
        // rather than opening an external browser.
        val webSettings = mWebView.settings
        webSettings.javaScriptEnabled = true

        // 2. 웹뷰 클라이언트 설정
        mWebView.webViewClient = WebViewClient()

        mWebView.canGoBack()

        mWebView.setOnKeyListener { view, i, keyEvent ->

            // 4. 백버튼 누를 때 이전 페이지가 있으면 이전 페이지 표시
            // 웹뷰에서 뒤로가기 버튼을 누를 경우 안드로이드의 백버튼 이벤트가 발생되지 않도록 해줌
            if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                // Returning true consumes the key-up so the activity does not also handle back;
                // with no history, false lets onBackPressed apply its own rules.
                if (mWebView.canGoBack()) {
                    mWebView.goBack()
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
    }

    private fun showCustomDialog() {
        val mDialog = Dialog(this)
        mDialog.setContentView(R.layout.dialog_add_post)
        mDialog.setCancelable(true)

        val lp = WindowManager.LayoutParams()
        // Copies the dialog window's current attributes and widens them to full screen; they are
        // applied only after show() at the end of this method.
        lp.copyFrom(mDialog.getWindow()!!.getAttributes())
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT

        val title = mDialog.findViewById<EditText>(R.id.et_title)
        val editText = mDialog.findViewById<EditText>(R.id.et_post)
        title.setText("Copy Youtube Play list!! ")
        val button = mDialog.findViewById<AppCompatButton>(R.id.bt_submit)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // The trim with it <= ' ' strips spaces and control characters, so input such as "
                // \n" leaves the button disabled.
                button.isEnabled = !charSequence.toString().trim { it <= ' ' }.isEmpty()
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        button.setOnClickListener(View.OnClickListener {

            // The post's timeStamp comes from Utils.getTimeStamp, and the reader in onCreate picks
            // the greatest one by string order.
            val timestamp: String = Utils.getTimeStamp()
            val cardTimeLineModel = CardTimeLineModel()
            cardTimeLineModel.title = title.text.toString()
            cardTimeLineModel.desc = editText.text.toString()
            cardTimeLineModel.timeStamp = timestamp

            // The dialog closes before the write finishes; the write result only drives a toast.
            mDialog.dismiss()

            //FIRESTORE 데이터 쓰기
            FsManager.write(viewTypeTableName, cardTimeLineModel, object : OnSuccessListener<Boolean> {
                override fun onSuccess(b: Boolean?) {
                    // A false result produces no toast and leaves hideProgressDialog uncalled.
                    if (b!!) {
                        Toast.makeText(applicationContext, "Post Submitted", Toast.LENGTH_SHORT).show()
                        hideProgressDialog()
                    }
                }
            })
        })

        var mBottomLL = mDialog.findViewById<LinearLayout>(R.id.bottom_ll)
        // INVISIBLE hides bottom_ll but keeps its space in the layout.
        mBottomLL.visibility = View.INVISIBLE
        mDialog.show()
        val window = mDialog.window
        window!!.attributes = lp
    }

    /**
     * Mirrors the navigation back item: with no web view yet, or on the starting page, it
     * finishes; otherwise it goes back in history, or finishes when none is left.
     */
    override fun onBackPressed() {
        //액티비티 강제 종료
        if (!::mWebView.isInitialized) {
            finish()
            return
        }

        if(mWebView.originalUrl == webviewUrl)
            finish()
        else
        {
            // Reached only when the current page differs from the first address.
            if (mWebView.canGoBack()) {
                mWebView.goBack()
            }else {
                this.finish()
            }
        }
    }
}
