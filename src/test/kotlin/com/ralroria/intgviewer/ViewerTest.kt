/*
 * End-to-end Robolectric tests of the viewer. Each test starts from resetApp, writes page
 * documents into a fresh table and opens MainActivity, usually through openViewer, which also
 * signs a user in. The tests check the tabs built from the pages, the login and upgrade paths,
 * PageMananer's status calls, what each subpage button opens, search and web tabs, the drawer
 * menu, and how a subpage table name is formed. Starts are read back from the shadow's started
 * list, and each read removes that entry.
 */
package com.ralroria.intgviewer

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.model.PageModel
import com.page.PAGE_MANAGER_STATUS
import com.page.PageMananer
import com.page.view.activity.AboutActivity
import com.page.view.activity.InfoPageActivity
import com.page.view.activity.PhotoPageActivity
import com.page.view.activity.SimpleWebview
import com.page.view.activity.TimelineFeedPageActivity
import com.page.view.activity.YoutubePlaylistPageActivity
import com.page.view.loading.LoadingDialog
import com.page.view.viewpager.FullscreenableChromeClient
import com.ralroria.firebase.FsManager
import com.ralroria.firebase.activity.FirebaseLoginActivity
import com.ralroria.sknmethodist.manager.firebase.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ViewerTest {
    @Before fun setUp() = resetApp()

    /**
     * Class name of the activity that [from] started last; reading it removes that start from the
     * list.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity.component!!.className

    /**
     * The WebView inside the fragment of the given tab.
     */
    private fun MainActivity.webView(tab: Int) = tab(tab).view!!.findViewById<WebView>(R.id.web_view)

    @Test
    fun viewerSignsInAndShowsATabPerPage() {
        val table = newTable()
        // An ADMIN document whose email matches the signed-in user raises the level to
        // SYSTEM_LEVEL, as asserted below.
        putDoc(table, FsManager.ADMIN, mapOf("email" to "boss@test.com"))
        // Pages are written out of order and the tabs come out sorted by "no".
        val main = openViewer(table, page("2", "INFO", "Second", mapOf("name" to "b")),
            page("1", "INFO", "First", mapOf("name" to "a")), email = "boss@test.com")
        assertEquals("boss@test.com님 환영합니다.", ShadowToast.getTextOfLatestToast())
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("First", "Second"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(AuthManager.USER_LEVEL.SYSTEM_LEVEL, AuthManager.level)
        assertNotNull(main.findViewById<AdView>(R.id.adView).request)
        // app_ver "1" in the reset config is not above the version code, so no upgrade dialog
        // appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // A second MainActivity is signed in, recreated and signed in again, and it still has two
        // tabs, so the tabs are not built twice.
        val again = Robolectric.buildActivity(MainActivity::class.java, main.intent).setup()
        signIn(again.get(), "boss@test.com")
        again.recreate(); idle()
        signIn(again.get(), "boss@test.com")
        assertEquals(2, again.get().findViewById<TabLayout>(R.id.tabLayout).tabCount)
    }

    @Test
    fun loginShowsAFailedSignInAndStays() {
        // Only the email is typed, so the empty password makes sign-in fail. The error message is
        // shown, the screen stays open and nobody is signed in.
        val login = launch(FirebaseLoginActivity::class.java, Intent().putExtra("log_out", true))
        login.type(R.id.login_email, "kim@test.com")
        login.click(R.id.login_btn)
        assertEquals("Given String is empty or null", login.findViewById<TextView>(R.id.login_error).text)
        assertFalse(login.isFinishing)
        assertNull(AuthManager.firebaseUser)
    }

    @Test
    fun loginResultWithoutLoginExtraIsIgnored() {
        val table = newTable()
        putDoc(table, FsManager.MAIN_PAGER, page("1", "INFO", "First"))
        val main = startMain(table, "basic")
        val request = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        idle()
        assertNull(PageMananer.main_pagers)
        assertEquals(0, main.findViewById<TabLayout>(R.id.tabLayout).tabCount)
    }

    @Test
    fun upgradeIsOfferedWhenAppVerIsAboveVersionCode() {
        // app_ver "2" is above the app's version code, which the about screen below shows as 1.
        // The positive button opens app_upgrade_url and finishes the activity.
        resetApp(appVer = "2")
        val main = openViewer(newTable(), page("1", "INFO", "First"))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(main.getString(R.string.notice_upgrade), shadowOf(dialog).title)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("http://127.0.0.1/app.apk", shadowOf(main).nextStartedActivity.dataString)
        assertTrue(main.isFinishing)
    }

    @Test
    fun pageManagerCompletesOnceAfterItsReads() {
        val table = newTable()
        FsManager.set(table)
        putDoc(table, FsManager.MAIN_PAGER, page("10", "INFO", "B"))
        // "10" and "2" sort as numbers, so A with "2" comes first; a plain string sort would put
        // "10" first.
        putDoc(table, FsManager.MAIN_PAGER, page("2", "INFO", "A"))
        putDoc(table, FsManager.ADMIN, mapOf("email" to "boss@test.com"))
        val statuses = ArrayList<PAGE_MANAGER_STATUS>()
        PageMananer.start { statuses.add(it) }
        assertEquals(listOf(PAGE_MANAGER_STATUS.START), statuses)
        idle()
        PageMananer.start { statuses.add(it) }
        idle()
        assertEquals(listOf(PAGE_MANAGER_STATUS.START, PAGE_MANAGER_STATUS.COMPLETE, PAGE_MANAGER_STATUS.START,
            PAGE_MANAGER_STATUS.COMPLETE), statuses)
        assertEquals(listOf("A", "B"), PageMananer.main_pagers!!.map { it.title })
        // The ADMIN document exists, but nobody is signed in, so the level stays NORMAL.
        assertEquals(AuthManager.USER_LEVEL.NORMAL_LEVEL, AuthManager.level)
    }

    @Test
    fun subpageButtonsOpenTheScreenOfTheirPageType() {
        val types = listOf("INFO" to InfoPageActivity::class.java, "YOUTUBE" to YoutubePlaylistPageActivity::class.java,
            "WEBVIEW" to SimpleWebview::class.java, "TIME_LINE" to TimelineFeedPageActivity::class.java,
            "TIME_COMMON_LINE" to TimelineFeedPageActivity::class.java, "PHOTO" to PhotoPageActivity::class.java,
            "MAIN" to MainActivity::class.java)
        // Eight pages numbered 1 to 8, with LOGIN last; each has two subpages, the second named
        // "Sub <type>".
        val pages = (types.map { it.first } + "LOGIN").mapIndexed { i, type -> page("${i + 1}", type, type, mapOf("name" to "x"), mapOf("name" to "Sub $type")) }
        // The LOGIN page also gets a subpages list, yet its third button still shows "x", the name
        // of subpage1.
        pages.last()["subpages"] = arrayListOf(mapOf("name" to "w"), mapOf("name" to "v"))
        val main = openViewer(newTable(), *pages.toTypedArray())
        val tab = main.tab(0).view!!
        // The page's desc fills the desc view, and the second button shows the second subpage's
        // name.
        assertEquals("INFO desc", tab.findViewById<TextView>(R.id.desc).text)
        assertEquals("Sub INFO", tab.findViewById<TextView>(R.id.item_btn_next2).text)
        // The second button of each tab opens the screen for that tab's type and records
        // subclickNum 1, so buttons count from 0.
        types.forEachIndexed { i, (_, screen) ->
            main.tab(i).view!!.findViewById<TextView>(R.id.item_btn_next2).performClick()
            idle()
            assertEquals(screen.name, started(main))
            assertEquals(1, PageMananer.curPageModel!!.subclickNum)
        }
        assertEquals("x", main.tab(7).view!!.findViewById<TextView>(R.id.item_btn_next3).text)
        // While a user is signed in, the LOGIN page's button starts nothing.
        main.tab(7).view!!.findViewById<TextView>(R.id.item_btn_next1).performClick()
        idle()
        assertNull(shadowOf(main).nextStartedActivity)

        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_logout, 0)
        // The login screen started by logout is set up, which leaves the viewer signed out.
        launch(FirebaseLoginActivity::class.java, shadowOf(main).nextStartedActivity)
        // Once signed out, the PHOTO tab's button starts nothing and asks for login; the positive
        // button then opens the login screen.
        main.tab(5).view!!.findViewById<TextView>(R.id.item_btn_next1).performClick()
        idle()
        assertNull(shadowOf(main).nextStartedActivity)
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(main.getString(R.string.notice_login), shadowOf(ask).title)
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(FirebaseLoginActivity::class.java.name, started(main))
    }

    @Test
    fun searchTabLoadsPageUrlAndReplaysTheSearchWord() {
        // The SEARCH page is tab 1, and its pageurl is loaded when the viewer opens.
        val main = openViewer(newTable(), page("1", "INFO", "Info"), page("2", "SEARCH", "Find", url = "http://127.0.0.1/home"))
        val web = shadowOf(main.webView(1))
        assertEquals("http://127.0.0.1/home", web.lastLoadedUrl)
        // A search made while tab 0 is shown leaves the web view alone. Moving to tab 1 then loads
        // search_pageurl plus the word, and a search while on tab 1 loads at once.
        main.tab(0)
        val search = (main.searchItem!!.actionView as SearchView).findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        search.setText("bible")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("http://127.0.0.1/home", web.lastLoadedUrl)
        main.tab(1)
        assertEquals("http://127.0.0.1/home?q=bible", web.lastLoadedUrl)
        search.setText("psalm")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("http://127.0.0.1/home?q=psalm", web.lastLoadedUrl)
    }

    @Test
    fun webTabLoadsPageUrlWithLoadingDialogAndFullscreenClient() {
        // The type is written exactly as the viewer expects it, "MAIN_WEB_VEW".
        val main = openViewer(newTable(), page("1", "MAIN_WEB_VEW", "Web", url = "http://127.0.0.1/web"))
        val web = main.webView(0)
        assertEquals("http://127.0.0.1/web", shadowOf(web).lastLoadedUrl)
        assertTrue(shadowOf(web).webChromeClient is FullscreenableChromeClient)
        val loading = ShadowDialog.getLatestDialog()
        // The loading dialog stays up until the web client reports onPageFinished.
        assertTrue(loading is LoadingDialog && loading.isShowing)
        shadowOf(web).webViewClient.onPageFinished(web, "http://127.0.0.1/web")
        assertFalse(loading.isShowing)
    }

    @Test
    fun drawerShowsTheUserAndItsItemsWork() {
        val table = newTable()
        // The table's own config sets the login image passed to the login screen below.
        putDoc(table, FsManager.CONFIG_DATA, mapOf("app_ver" to "1", "app_login_img_url" to "http://127.0.0.1/t.png"))
        val main = openViewer(table, page("1", "INFO", "Info"), email = "kim@test.com")
        main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        idle()
        assertEquals("kim@test.com", main.findViewById<TextView>(R.id.drawer_news_email).text)
        // The drawer title is the part of the email before "@".
        assertEquals("kim", main.findViewById<TextView>(R.id.drawer_news_title).text)

        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        // Each menu action is followed by reading the start it made, so the list holds one start
        // at a time.
        menu.performIdentifierAction(R.id.go_apps, 0)
        assertEquals(AppListActivity::class.java.name, started(main))
        menu.performIdentifierAction(R.id.nav_logoin, 0)
        val login = shadowOf(main).nextStartedActivity
        assertEquals("http://127.0.0.1/t.png", login.getStringExtra("log_img"))
        // A login opened from the menu passes log_out false and the table's log_img; logout passes
        // log_out true.
        assertFalse(login.getBooleanExtra("log_out", true))
        menu.performIdentifierAction(R.id.nav_logout, 0)
        assertTrue(shadowOf(main).nextStartedActivity.getBooleanExtra("log_out", false))

        menu.performIdentifierAction(R.id.nav_about, 0)
        val about = follow(main, AboutActivity::class.java)
        assertEquals("뷰어실", about.findViewById<TextView>(R.id.about_name).text)
        // Shows the version name with the version code in brackets.
        assertEquals("1.0 (1)", about.findViewById<TextView>(R.id.about_version).text)
        menu.performIdentifierAction(R.id.nav_exit, 0)
        // The exit item finishes the activity.
        assertTrue(main.isFinishing)
    }

    @Test
    fun pageModeNamesTheSubpageTable() {
        // The third subpage's name has spaces inside and around it.
        val subpages = arrayListOf<Map<String, String>>(mapOf("name" to "a"), mapOf("name" to "b"), mapOf("name" to " Photo Album "))
        PageMananer.curPageModel = PageModel(no = "1", subpages = subpages, subclickNum = 2)
        val page = launch(SimpleWebview::class.java)
        assertEquals(" Photo Album ", page.viewType)
        // The table name drops the spaces and adds "_" and subclickNum: " Photo Album " with 2
        // gives "PhotoAlbum_2".
        assertEquals("PhotoAlbum_2", page.viewTypeTableName)
        assertEquals(listOf(2, 1), listOf(page.viewSelNum, page.viewPosition))
        // subclickNum 5 points past the three subpages, so the name part is empty and the table
        // name is "_5".
        PageMananer.curPageModel = PageModel(no = "3", subpages = subpages, subclickNum = 5)
        assertEquals("_5", launch(SimpleWebview::class.java).viewTypeTableName)
    }
}
