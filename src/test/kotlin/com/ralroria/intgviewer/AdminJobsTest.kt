package com.ralroria.intgviewer

import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import android.widget.Button
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralroria.firebase.FsManager
import com.ralroria.firebase.activity.FirebaseLoginActivity
import kr.co.bootpay.Bootpay
import kr.co.bootpay.enums.PG
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdminJobsTest {
    @Before fun setUp() = resetApp()

    private fun chooseInDialog(index: Int) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)
        idle()
    }

    private fun answerDialog(ok: Boolean) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(if (ok) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
    }

    @Test
    fun launchRoutesByStartType() {
        val routes = mapOf("admin" to AdminActivity::class.java, "pay" to PaymentActivity::class.java,
            "addapps" to AddAppsActivity::class.java, "applist" to AppListActivity::class.java,
            "ele8" to Add8ElementPage::class.java, null to Add8ElementPage::class.java)
        for ((startType, screen) in routes) {
            val main = startMain("t1", startType)
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
            assertTrue(main.isFinishing)
        }
        val viewer = startMain("t1", "basic")
        assertEquals(FirebaseLoginActivity::class.java.name, shadowOf(viewer).nextStartedActivity.component!!.className)
        assertFalse(viewer.isFinishing)
    }

    @Test
    fun ele8ListsTheChosenTypeAndSavesAnElement() {
        clear("ele8", "ele8")
        putDoc("ele8", "ele8", mapOf("type" to "목양체질", "sub1" to "과일", "sub2" to "○", "sub3" to "사과"))
        putDoc("ele8", "ele8", mapOf("type" to "금양체질", "sub1" to "오일", "sub2" to "X", "sub3" to "들기름"))
        val page = follow(startMain("ele8", null), Add8ElementPage::class.java)
        val list = page.findViewById<RecyclerView>(R.id.rv_main)
        assertEquals(1, list.adapter!!.itemCount)

        page.click(R.id.type_btn); chooseInDialog(4)
        assertEquals("금양체질", page.findViewById<Button>(R.id.type_btn).text)
        assertEquals(1, page.findViewById<RecyclerView>(R.id.rv_main).adapter!!.itemCount)
        page.click(R.id.sub1_btn); chooseInDialog(1)
        page.click(R.id.sub2_btn); chooseInDialog(3)

        page.click(R.id.save_btn)
        assertEquals("음식/체질을 넣어주세요.", ShadowToast.getTextOfLatestToast())
        assertEquals(2, docs("ele8", "ele8").size)

        page.type(R.id.sub3_txt, "금")
        page.click(R.id.save_btn)
        val saved = docs("ele8", "ele8").map { it.data!! }.single { it["sub3"] == "금" }
        assertEquals(listOf("금양체질", "광물", "X"), listOf(saved["type"], saved["sub1"], saved["sub2"]))
    }

    @Test
    fun adminAddsAPageThatTheViewerShows() {
        val table = newTable()
        val admin = follow(startMain(table, "admin"), AdminActivity::class.java)
        admin.click(R.id.page_done)
        assertEquals("MAIN_WEB_VEW", docs(table, FsManager.MAIN_PAGER).single().data!!["type"])
        clear(table, FsManager.MAIN_PAGER)
        admin.findViewById<RadioGroup>(R.id.radioGroup).check(R.id.r_btn5)
        admin.type(R.id.page_no, "1"); admin.type(R.id.page_title, "Church")
        admin.type(R.id.page_img, "http://127.0.0.1/c.png"); admin.type(R.id.page_subpage1, "Notice")
        admin.type(R.id.page_subpage2, "History"); admin.type(R.id.page_subpage3, "Map")
        admin.click(R.id.page_done)

        val stored = docs(table, FsManager.MAIN_PAGER).single().data!!
        assertEquals("INFO", stored["type"])
        assertEquals(mapOf("name" to "Notice"), stored["subpage1"])
        val viewer = openViewer(table)
        val tab = viewer.tab(0).view!!
        assertEquals("Church", tab.findViewById<android.widget.TextView>(R.id.title).text)
        assertEquals("Map", tab.findViewById<Button>(R.id.item_btn_next3).text)
    }

    @Test
    fun addAppsWritesToTheSharedAppList() {
        val add = follow(startMain(newTable(), "addapps"), AddAppsActivity::class.java)
        add.type(R.id.app_name, "Game One"); add.type(R.id.app_id, "game1"); add.type(R.id.app_type, "GAME")
        add.click(R.id.app_done)
        val app = docs(COMMON, FsManager.APPS).single()
        assertEquals("game1", app.id)
        assertEquals("Game One", app.data!!["title"])
        assertFalse(FsManager.common)
    }

    private fun addApp(id: String, title: String, type: String) {
        val add = launch(AddAppsActivity::class.java)
        add.type(R.id.app_name, title); add.type(R.id.app_id, id); add.type(R.id.app_type, type)
        add.click(R.id.app_done)
    }

    @Test
    fun appListSortsFiltersOpensAndDeletesApps() {
        addApp("news1", "Zeta News", "NEWS"); addApp("game1", "Alpha Game", "GAME"); addApp("game2", "Beta Game", "GAME")
        val list = follow(startMain("t5", "applist"), AppListActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.rv_main)
        val title = { i: Int -> rv.row(i).findViewById<android.widget.TextView>(R.id.fragment_title).text }
        assertEquals(listOf("Alpha Game", "Beta Game", "Zeta News"), (0..2).map(title))

        list.findViewById<RadioGroup>(R.id.radioGroup).check(R.id.r_btn3); idle()
        assertEquals(1, rv.adapter!!.itemCount)
        list.findViewById<RadioGroup>(R.id.radioGroup).check(R.id.r_btn1); idle()
        assertEquals(listOf("Alpha Game", "Beta Game"), (0..1).map(title))

        rv.row(1).performClick(); idle(); answerDialog(true)
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals("game2", opened.getStringExtra("table_name"))
        assertEquals("basic", opened.getStringExtra("start_type"))

        rv.row(0).performLongClick(); idle(); answerDialog(false)
        assertEquals(3, docs(COMMON, FsManager.APPS).size)
        rv.row(0).performLongClick(); idle(); answerDialog(true)
        assertEquals(listOf("game2", "news1"), docs(COMMON, FsManager.APPS).map { it.id }.sorted())
        assertEquals(listOf("Beta Game"), (0 until rv.adapter!!.itemCount).map(title))
    }

    @Test
    fun paymentIsShownAndAnsweredUnpaid() {
        ShadowLog.clear()
        follow(startMain("t6", "pay"), PaymentActivity::class.java)
        val payment = Bootpay.current!!
        assertEquals(listOf(PG.DANAL, 1000, 2), listOf(payment.pg, payment.price, payment.items.size))
        val tags = ShadowLog.getLogs().map { it.tag }
        assertTrue(tags.containsAll(listOf("ready", "cancel", "close")))
        assertFalse(tags.contains("done") || tags.contains("confirm"))

        payment.confirmForTest()
        assertTrue(ShadowLog.getLogsForTag("done").isNotEmpty())
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("confirm").single().type)
    }

    @Test
    fun element8ButtonsOpenAdmin() {
        for (id in listOf(R.id.button, R.id.button2)) {
            val page = launch(Element8Activity::class.java)
            page.click(id)
            assertEquals(AdminActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
            assertTrue(page.isFinishing)
        }
    }
}
