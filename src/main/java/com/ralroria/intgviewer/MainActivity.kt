/*
 * Routes the app's main screen from the "table_name" and "start_type" intent extras. Known start
 * types hand off to a BaseActivity route and stop; any other type reads shared config from
 * Firestore and then calls setLogin. After a successful login result, appStart asks PageMananer to
 * load pages, and initMainPage then builds tabs, a ViewPager of page fragments, the drawer, the
 * toolbar and the ad banner. The screen and its fragments share state through PageMananer's static
 * fields (main_pagers, curPageModel, curSearchWord), and every page change refreshes the toolbar,
 * search item and app bar from curPageModel.
 */
package com.ralroria.intgviewer

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.ralroria.bcom.Utils
import com.ralroria.bcom.getPackage
import com.ralroria.bcom.setCircleGlide
import com.ralroria.firebase.FsManager
import com.ralroria.sknmethodist.manager.firebase.AuthManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.QuerySnapshot
import com.model.ConfigModel
import com.model.PageModel
import com.orhanobut.logger.log
import com.page.MAIN_MENU_PAGE
import com.page.PAGE_MANAGER_STATUS
import com.page.PageMananer
import com.page.view.activity.AboutActivity
import com.page.view.viewpager.AbsMainPagerFragment
import com.page.view.viewpager.BaseIndicator
import com.page.view.viewpager.BasePagerAdapter
import com.page.view.viewpager.MainPagerFragment
import com.page.view.viewpager.MainSerchPagerFragment
import com.page.view.viewpager.MainWebviewPagerFragment

class MainActivity : BaseActivity() {

    override fun onResume() {
        super.onResume()
        // This runs on every return to the foreground, not only on first launch, so the flag is
        // reset after any other screen has run.
        FsManager.common = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The page fragments are built from the read pages and their listeners, which the system
        // can't rebuild, so a recreated screen starts without saved ones and builds them anew.
        super.onCreate(null)
        setContentView(R.layout.activity_main)
        log.set(this.getPackage(), true)  // false -> 배포용

        // Both extras default to "ele8", so an intent with no start_type takes the gotoEle8 branch
        // below and never reads the config.
        TABLE_NAME = intent.getStringExtra("table_name") ?: "ele8"
        START_TYPE = intent.getStringExtra("start_type") ?: "ele8"

        log.e("table_name : $TABLE_NAME")
        log.e("start_type : $START_TYPE")

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        // This runs before any branch, so each route, including the early-return ones, works
        // against the chosen table.
        FsManager.set(TABLE_NAME)

        // Each matching branch returns at once, so only one route runs. Only a start_type outside
        // these five values shows the progress dialog and reads the viewer config.
        if (START_TYPE == "admin") {
            gotoAdmin()
            return
        }

        if (START_TYPE == "pay") {
            gotoPay()
            return
        }

        if (START_TYPE == "addapps") {
            gotoAddapp()
            return
        }

        if (START_TYPE == "applist") {
            gotoAppList()
            return
        }

        if (START_TYPE == "ele8") {
            gotoEle8()
            return
        }

        showProgressDialog()
        getViewerConfigData()
    }

    /**
     * The success callback stores the raw documents and converts each one in turn, so
     * commonConfigModel ends up as the last document's model. With three documents, the third
     * wins. setLogin is reached only from this callback, after the read succeeds.
     */
    private fun getViewerConfigData() {
        FsManager.commonRead(FsManager.CONFIG_DATA,
            OnSuccessListener<QuerySnapshot> { querySnapshot: QuerySnapshot? ->
                PageMananer.commonConfig_data = querySnapshot?.documents
                for (document in PageMananer.commonConfig_data!!) {
                    PageMananer.commonConfigModel = document.toObject(ConfigModel::class.java)
                }
                setLogin()
            })
    }

    private fun appStart() {
        // PageMananer reports progress through this listener. START shows the dialog, COMPLETE
        // hides it and builds the UI, and every other status is ignored.
        PageMananer.start(OnSuccessListener<PAGE_MANAGER_STATUS> { status: PAGE_MANAGER_STATUS? ->
            when (status) {
                PAGE_MANAGER_STATUS.START -> showProgressDialog()
                PAGE_MANAGER_STATUS.COMPLETE -> {
                    hideProgressDialog()
                    initMainPage()
                }

                else -> {}
            }
        })
    }

    private fun initMainPage() {
        // Each page's subpage1 to subpage3 are appended to its subpages list, when that list
        // exists. Page "1" becomes the current page until setCurrentFragment replaces it with the
        // visible fragment's model.
        if (PageMananer.main_pagers != null) {
            for (pageModel in PageMananer.main_pagers!!) {
                if (pageModel.no == "1") {
                    PageMananer.curPageModel = pageModel
                }
                if (pageModel.subpage1 != null) {
                    pageModel.subpages?.add(pageModel.subpage1!!)
                }
                if (pageModel.subpage2 != null) {
                    pageModel.subpages?.add(pageModel.subpage2!!)
                }
                if (pageModel.subpage3 != null) {
                    pageModel.subpages?.add(pageModel.subpage3!!)
                }
            }
        }

        PageMananer.main_pagers?.let {
            if (it.size > 1) {
                // Pages are sorted by the numeric value of no, not its text, so "1", "10", "2" end
                // up as 1, 2, 10. The tabs, fragments and curPosition values built later all
                // depend on this order.
                it.sortBy { page -> page.no!!.toInt() }
            }
        }

        // The order matters here. initViewPager sets curPageModel from the visible fragment, and
        // initToolbar then reads that model for its title. During the first page change toolbar is
        // still null, so the title is set in initToolbar instead.
        initViewPager()
        initNavigationMenu()
        initToolbar()

        setUpdate()
        initAds()
    }

    private fun initAds() {
        // The ad request below is sent at once, without waiting for this initialization to report
        // completion.
        MobileAds.initialize(
            this,
            OnInitializationCompleteListener { })
        val mAdView: AdView = findViewById<AdView>(R.id.adView)
        mAdView.loadAd(AdRequest.Builder().build())
    }

    var drawer: DrawerLayout? = null

    private fun initNavigationMenu() {
        drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // The drawer header is refreshed on every open rather than once, so it shows the user
        // signed in at that moment.
        val toggle: ActionBarDrawerToggle? = object : ActionBarDrawerToggle(
            this@MainActivity,
            drawer,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        ) {
            override fun onDrawerOpened(drawerView: View) {
                initComponent()
                super.onDrawerOpened(drawerView)
            }
        }
        if (drawer != null) drawer!!.setDrawerListener(toggle)
        toggle?.syncState()

        val navigationView: NavigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(object :
            NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // Every item, handled or not, closes the drawer and returns true, so the selection
                // is treated as consumed.
                when (item.itemId) {
                    R.id.go_apps -> {
                        val intent = Intent(this@MainActivity, AppListActivity::class.java)
                        this@MainActivity.startActivity(intent)
                    }

                    R.id.nav_about -> {
                        val intent = Intent(this@MainActivity, AboutActivity::class.java)
                        this@MainActivity.startActivity(intent)
                    }

                    R.id.nav_exit -> finish()
                    R.id.nav_logoin -> this@MainActivity.setLogin()
                    R.id.nav_logout -> this@MainActivity.setLogoutAndIn()
                    else -> {}
                }
                drawer?.closeDrawers()
                return true
            }
        })
    }

    /**
     * Fills the drawer header from AuthManager.firebaseUser. With no user, the email line shows
     * the notice_login string and the title is cleared, and photoUrl?.toString() passes the text
     * "null" to setCircleGlide.
     */
    private fun initComponent() {
        setCircleGlide(this, findViewById<ImageView>(R.id.drawer_news_avatar), AuthManager.firebaseUser?.photoUrl.toString())
        findViewById<TextView>(R.id.drawer_news_email).text =
            if (AuthManager.firebaseUser?.email == null) getString(R.string.notice_login) else AuthManager.firebaseUser?.email
        findViewById<TextView>(R.id.drawer_news_title).text =
            if (AuthManager.firebaseUser?.displayName == null) null else AuthManager.firebaseUser?.displayName
    }

    /**
     * The search and web-view fragments call this back with a visibility flag.
     */
    private fun setMainUI(visibility: Boolean) {
        if (visibility) {
            findViewById<LinearLayout>(R.id.layoutDots).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layoutDots).visibility = View.GONE
        }
    }

    /**
     * onViewPagerChange drives this, showing the app bar for search and web-view pages and hiding
     * it for plain pages.
     */
    private fun setMainLayout(visibility: Boolean) {
        if (visibility) {
            findViewById<AppBarLayout>(R.id.app_bar_layout).visibility = View.VISIBLE
        } else {
            findViewById<AppBarLayout>(R.id.app_bar_layout).visibility = View.GONE
        }
    }

    var toolbar: Toolbar? = null


    private fun initToolbar() {
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar!!.setNavigationIcon(R.drawable.ic_menu)
        setSupportActionBar(toolbar)
        //UI 변경
        toolbar!!.setBackgroundColor(this.getColor(R.color.colorPrimary))

        // curPageModel may still be null here, so the title setup sits in a try block. A failure
        // is only logged and the action bar keeps its defaults.
        try {
            supportActionBar!!.title = PageMananer.curPageModel!!.title
            if (PageMananer.curPageModel!!.type == MAIN_MENU_PAGE.MAIN_WEB_VEW.toString()) {
                // Only web-view pages show the action bar's own title. Other page types hide it.
                supportActionBar!!.setDisplayShowTitleEnabled(true)
            } else {
                supportActionBar!!.setDisplayShowTitleEnabled(false)
            }

        } catch (e: Exception) {
            log.e(e.toString())
        }

        // This makes the navigation icon send android.R.id.home, which onOptionsItemSelected turns
        // into opening the drawer.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The home button opens the drawer from the start edge. Any other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (drawer != null) drawer!!.openDrawer(GravityCompat.START)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    var searchItem: MenuItem? = null
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        searchItem = menu.findItem(R.id.action_search)
        val searchView: SearchView = searchItem!!.actionView as SearchView
        searchView.queryHint = getString(R.string.notice_doing_all_search)

        val editText: EditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text)
        // Every editor action stores the typed text in curSearchWord, but only IME_ACTION_SEARCH
        // runs a search. Other actions return false so the default handling still applies. The
        // stored word is reused when the user later moves to the search page.
        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                PageMananer.curSearchWord = editText.text.toString()
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    PageMananer.curSearchWord?.let { searchWebview(it) }
                    searchView.clearFocus()
                    Utils.hideKeyboard(mContext as Activity)
                    return true
                } else
                    return false
            }
        })
        // The search item is hidden on web-view pages. onViewPagerChange updates it again after
        // each page change, because the menu can be created before curPageModel is set.
        if (PageMananer.curPageModel != null) {
            searchItem?.isVisible = PageMananer.curPageModel!!.type != MAIN_MENU_PAGE.MAIN_WEB_VEW.toString()
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Runs only when the current page is a SEARCH page and the word is not blank. The cast holds
     * because fragment and curPageModel come from the same visible page, and initViewPager builds
     * a MainSerchPagerFragment for every SEARCH page.
     */
    private fun searchWebview(word: String) {
        if (PageMananer.curPageModel!!.type == MAIN_MENU_PAGE.SEARCH.toString()) {
            if (!word.isBlank()) {
                (fragment as MainSerchPagerFragment).setSearch(word)
                if (toolbar != null && PageMananer.curPageModel != null) {
                    toolbar!!.setTitle(PageMananer.curPageModel!!.title)
                }
            }
        }
    }

    var tabLayout: TabLayout? = null
    private var adapter: BasePagerAdapter<AbsMainPagerFragment>? = null
    /**
     * Builds one tab and one fragment per page in the sorted order, so tab index, adapter index
     * and curPosition line up. For example, a page with no "3" gets curPosition 2. The fragment
     * class follows the page type, and SEARCH and web-view fragments also get a callback to
     * setMainUI.
     */
    private fun initViewPager() {
        val mains = ArrayList<AbsMainPagerFragment>()
        tabLayout = findViewById<TabLayout>(R.id.tabLayout)

        if (PageMananer.main_pagers != null) {
            for (pageModel in PageMananer.main_pagers!!) {
                tabLayout!!.addTab(tabLayout!!.newTab().setText(pageModel.title))
                // no must be a number string here, or toInt throws and the screen is not built.
                val curPosition = pageModel.no!!.toInt() - 1

                if (pageModel.type == MAIN_MENU_PAGE.SEARCH.toString()) {
                    mains.add(
                        MainSerchPagerFragment(curPosition, pageModel,
                            OnSuccessListener { page: PageModel ->
                                log.d(page)
                                this@MainActivity.setStartSubMenuWithType(page)
                            }, OnSuccessListener { visibility: Boolean ->
                                setMainUI(
                                    visibility
                                )
                            })
                    )
                } else if (pageModel.type == MAIN_MENU_PAGE.MAIN_WEB_VEW.toString()) {
                    mains.add(
                        MainWebviewPagerFragment(curPosition, pageModel,
                            OnSuccessListener { page: PageModel ->
                                log.d(page)
                                this@MainActivity.setStartSubMenuWithType(page)
                            }, OnSuccessListener { visibility: Boolean ->
                                setMainUI(
                                    visibility
                                )
                            })
                    )
                } else {
                    mains.add(
                        MainPagerFragment(curPosition, pageModel,
                            OnSuccessListener { page: PageModel ->
                                log.d(page)
                                this@MainActivity.setStartSubMenuWithType(page)
                            }))
                }

            }
        }

        tabLayout!!.setTabGravity(TabLayout.GRAVITY_CENTER)
        tabLayout!!.setTabMode(TabLayout.MODE_SCROLLABLE)

        adapter = BasePagerAdapter(supportFragmentManager, mains)
        if (findViewById<ViewPager>(R.id.pager) != null) findViewById<ViewPager>(R.id.pager)
            .setAdapter(adapter)
        findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(viewPagerPageChangeListener)
        findViewById<ViewPager>(R.id.pager).setPageMargin(0)
        // Setting the limit to the page count keeps every page fragment alive, so switching tabs
        // does not rebuild a page.
        findViewById<ViewPager>(R.id.pager).setOffscreenPageLimit(PageMananer.main_pagers!!.size)  // fragment 초기화 좌우 개수

        // Two page-change listeners are attached. The first tracks the current fragment, and this
        // one moves the tab highlight. The tab listener below drives the pager the other way.
        findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                tabLayout!!
            )
        );
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                findViewById<ViewPager>(R.id.pager).setCurrentItem(tab.getPosition());
                tab.select()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        // onPageSelected does not fire for the page shown first, so the current fragment is set
        // once here.
        setCurrentFragment()
    }

    /**
     * searchWebview and onViewPagerChange read this field. Reading it before setCurrentFragment
     * succeeds throws UninitializedPropertyAccessException.
     */
    lateinit var fragment: AbsMainPagerFragment
    private fun setCurrentFragment() {
        try {
            // If adapter is null, casting null throws. The catch logs it and leaves `fragment`
            // uninitialized and curPageModel unchanged.
            fragment = (if (adapter != null) {
                Utils.getCurrentFragment(
                    findViewById<ViewPager>(R.id.pager),
                    adapter!!
                )
            } else null) as AbsMainPagerFragment
            // From here on, curPageModel follows whichever fragment is visible, not the page
            // numbered "1".
            PageMananer.curPageModel = fragment.model()
            onViewPagerChange(fragment)
        } catch (e: Exception) {
            log.e("setCurrentFragment : $e")
        }
    }


    /**
     * Only page selection matters here. Scroll progress and state changes are ignored.
     */
    private var viewPagerPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            setCurrentFragment()
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    /**
     * Applies the newly visible page to the shared UI. It updates the dot indicator with this
     * page's index and the page count, sets the toolbar title and search item from curPageModel,
     * and reruns any stored search on arrival at a search page. It then shows the app bar only for
     * search and web-view pages.
     */
    private fun onViewPagerChange(fragment: AbsMainPagerFragment) {
        val type = fragment.type()
        val index = fragment.model().no!!.toInt() - 1
        indicator.setIndicator(mContext, index, findViewById<LinearLayout>(R.id.layoutDots), PageMananer.main_pagers!!.size)

        // The indicator is updated above, but the dots layout stays hidden after every page
        // change.
        findViewById<LinearLayout>(R.id.layoutDots).visibility = View.GONE
        if (toolbar != null) {
            toolbar!!.title = PageMananer.curPageModel!!.title
        }

        if (searchItem != null) {
            searchItem!!.setVisible(PageMananer.curPageModel!!.type != MAIN_MENU_PAGE.MAIN_WEB_VEW.toString())
        }
        if (PageMananer.curPageModel!!.type == MAIN_MENU_PAGE.SEARCH.toString()) {
            // A word typed while on another page is applied when the user reaches the search page,
            // but only if it is not blank.
            if (PageMananer.curSearchWord != null && !PageMananer.curSearchWord!!.isBlank()) {
                searchWebview(PageMananer.curSearchWord!!)
            }
        }

        if (type == (MAIN_MENU_PAGE.SEARCH.toString())) {
            setMainLayout(true)
        } else if (type == MAIN_MENU_PAGE.MAIN_WEB_VEW.toString()) {
            setMainLayout(true)
        } else {
            setMainLayout(false)
        }
    }


    /**
     * The indicator is created on the first page change and reused after that.
     */
    val indicator by lazy { BaseIndicator() }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        log.e("MAIN : onActivityResult : requestCode : " + requestCode + " // resultCode : " + resultCode);
        // Only a successful REQUEST_LOGIN result with a non-blank "login" extra goes on. Other
        // results are only logged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_LOGIN) {
            if (data != null) {
                val fromWhere = data.getStringExtra("login")
                if (fromWhere == null || fromWhere.isBlank()) {
                    return
                }

                //RESULT_OK == -1 (ok), 0(cancel)
                if (resultCode == RESULT_OK) {
                    // After the welcome toast, appStart loads the pages, so the main UI is built
                    // only after a login comes back.
                    val user = AuthManager.firebaseUser
                    log.i(user!!.email)
                    Toast.makeText(
                        applicationContext, user.email + "님 환영합니다.",
                        Toast.LENGTH_SHORT
                    ).show()
                    appStart()
                } else {
                    log.e("onActivityResult : " + data.getStringExtra("login"))
                }
            }
        }
    }
}
