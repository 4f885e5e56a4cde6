package com.ralroria.intgviewer

import android.widget.Toast
import com.google.android.material.tabs.TabLayout
import com.page.PageMananer
import com.ralroria.sknmethodist.manager.firebase.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ViewerTest {
    @Before fun setUp() = resetApp()

    @Test
    fun viewerSignsInAndShowsATabPerPage() {
        val table = newTable()
        putDoc(table, "ADMIN", mapOf("email" to "boss@test.com"))
        val main = openViewer(table, page("2", "INFO", "Second", mapOf("name" to "b")), page("1", "INFO", "First", mapOf("name" to "a")),
            email = "boss@test.com")
        assertEquals("boss@test.com님 환영합니다.", ShadowToast.getTextOfLatestToast())
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("First", "Second"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(AuthManager.USER_LEVEL.SYSTEM_LEVEL, AuthManager.level)
        assertEquals("First", main.tab(0).let { (it as com.page.view.viewpager.MainPagerFragment).mTitle.text })
    }
}
