package com.ralroria.intgviewer

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.page.PageMananer
import com.page.adapter.AdapterTimeLineFeedCard
import com.page.model.CardTimeLineModel
import com.page.view.activity.DetailsActivity
import com.page.view.activity.InfoPageActivity
import com.page.view.activity.PhotoPageActivity
import com.page.view.activity.SimpleWebview
import com.page.view.activity.TimelineFeedPageActivity
import com.page.view.activity.YoutubePlaylistPageActivity
import com.page.view.activity.YoutubePlaylistPageMainActivity
import com.ralroria.firebase.FsManager
import com.ralroria.sknmethodist.manager.firebase.AuthManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import youtube.YoutubeApiServer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PagesTest {
    private val table = newTable()
    private var server: YoutubeApiServer? = null

    @Before fun setUp() {
        resetApp()
        putDoc(table, FsManager.ADMIN, mapOf("email" to "boss@test.com"))
    }

    @After fun tearDown() { server?.stop() }

    private fun startYoutubeServer() {
        val video = { id: String -> JSONObject().put("videoId", id).put("title", "Title $id").put("description", "About $id")
            .put("publishedAt", "2024-05-0${id.last()}").put("thumbnail", "http://127.0.0.1/$id.jpg") }
        val data = JSONObject()
            .put("playlists", JSONObject().put("PL_NEW", JSONArray(listOf(video("v1"), video("v2")))).put("PL_OLD", JSONArray(listOf(video("v9")))))
            .put("comments", JSONObject().put("v2", JSONArray(listOf(JSONObject().put("author", "Lee").put("text", "Amen"),
                JSONObject().put("author", "Park").put("text", "Thanks")))))
        server = YoutubeApiServer(data, 0)
        System.setProperty("youtube.api", "http://127.0.0.1:${server!!.port}")
    }

    private fun videos(screen: Activity): RecyclerView {
        idleUntil { screen.findViewById<RecyclerView>(R.id.mList_videos)?.adapter?.itemCount == 2 }
        return screen.findViewById(R.id.mList_videos)
    }

    /** Posts [text] through the add-post dialog that the settings button of [screen] opens. */
    private fun postThroughFab(screen: Activity, text: String) {
        val fab = screen.findViewById<FloatingActionButton>(R.id.commonfabTR)
        assertTrue(fab.visibility == View.VISIBLE || fab.isOrWillBeShown)
        fab.performClick(); idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_post).setText(text)
        dialog.findViewById<View>(R.id.bt_submit).performClick(); idle()
    }

    private fun codes(name: String) = docs(table, name).map { it.data!!["desc"] }

    private fun pngBytes() = ByteArrayOutputStream().also {
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    /** Answers the gallery pick that [screen] asked for with an image. */
    private fun pickImage(screen: Activity) {
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val uri = Uri.parse("content://media/external/images/1")
        shadowOf(screen.contentResolver).registerInputStream(uri, ByteArrayInputStream(pngBytes()))
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    @Test
    fun infoPageShowsTheInfoDocumentOfItsSubpage() {
        putDoc(table, FsManager.INFO, mapOf("id" to "Other", "title" to "Other", "desc" to "x", "img" to "", "subImg" to ""))
        putDoc(table, FsManager.INFO, mapOf("id" to "Aboutus", "title" to "About", "desc" to "<b>Hello</b>", "img" to null, "subImg" to null))
        val main = openViewer(table, page("1", "INFO", "Info", mapOf("name" to "Other"), mapOf("name" to "About us")))
        val info = main.openSubpage(0, 1, InfoPageActivity::class.java)
        assertEquals("About", info.findViewById<TextView>(R.id.channel).text)
        assertEquals("Hello", info.findViewById<TextView>(R.id.title).text.toString())
    }

    /** Starts the YouTube stand-in, puts playlist codes (code to time stamp) into [collection] and opens the playlist as an admin. */
    private fun openPlaylist(collection: String, vararg codes: Pair<String, String>): YoutubePlaylistPageActivity {
        startYoutubeServer()
        for ((code, stamp) in codes) putDoc(table, collection, mapOf("desc" to code, "timeStamp" to stamp))
        val main = openViewer(table, page("1", "YOUTUBE", "Videos", mapOf("name" to "Sermons")), email = "boss@test.com")
        return main.openSubpage(0, 0, YoutubePlaylistPageActivity::class.java)
    }

    @Test
    fun youtubePlaylistListsTheNewestPlaylistAndAdminPostsACode() {
        val screen = openPlaylist("Sermons_0", "PL_NEW" to "20250101000000000", "PL_OLD" to "20240101000000000")
        assertEquals("PL_NEW", PageMananer.play_list_code)
        assertEquals("Title v2", videos(screen).row(1).findViewById<TextView>(R.id.textViewTitle).text)
        postThroughFab(screen, "PL_NEWER")
        assertTrue(codes("Sermons_0").contains("PL_NEWER"))
    }

    @Test
    fun mainPlaylistReadsTheViewTypeCollection() {
        openPlaylist("Sermons", "" to "20260101000000000", "PL_NEW" to "20250101000000000")
        putDoc(table, "Sermons", mapOf("timeStamp" to "20270101000000000"))
        putDoc(table, "Sermons", mapOf("desc" to "PL_NUM", "timeStamp" to 1))
        PageMananer.play_list_code = null
        val screen = launch(YoutubePlaylistPageMainActivity::class.java)
        assertEquals("PL_NEW", PageMananer.play_list_code)
        assertEquals(2, videos(screen).adapter!!.itemCount)
        postThroughFab(screen, "PL_OLD")
        assertTrue(codes("Sermons").contains("PL_OLD"))
    }

    @Test
    fun videoDetailsShowTheVideoAndItsComments() {
        val screen = openPlaylist("Sermons_0", "PL_NEW" to "1")
        videos(screen).row(1).performClick()
        val details = follow(screen, DetailsActivity::class.java)
        assertEquals("Title v2", details.findViewById<TextView>(R.id.details_title).text)
        assertEquals("About v2", details.findViewById<TextView>(R.id.details_desc).text)
        assertEquals("2024-05-02", details.findViewById<TextView>(R.id.details_date).text)
        val comments = details.findViewById<RecyclerView>(R.id.details_comments)
        idleUntil { comments.adapter!!.itemCount == 2 }
        assertEquals("Amen", comments.row(0).findViewById<TextView>(R.id.feedback).text)
        assertEquals("Park", comments.row(1).findViewById<TextView>(R.id.textViewName).text)
        val reused = comments.findViewHolderForAdapterPosition(0)!!
        reused.itemView.findViewById<ImageView>(R.id.profile_image).setImageDrawable(ColorDrawable(Color.RED))
        comments.adapter!!.bindViewHolder(reused, 1)
        assertNull(reused.itemView.findViewById<ImageView>(R.id.profile_image).drawable)
    }

    @Test
    fun photoGalleryPostsZoomsAndDeletesAPhoto() {
        val album = mapOf("name" to "Album", "detailpage1" to "Summer Trip", "detailpage2" to "Winter", "detailpage3" to "Spring")
        val main = openViewer(table, page("1", "PHOTO", "Photos", album), email = "kim@test.com")
        val photos = main.openSubpage(0, 0, PhotoPageActivity::class.java)
        val tabs = photos.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("Summer Trip", "Winter", "Spring"), (0..2).map { tabs.getTabAt(it)!!.text })

        photos.click(R.id.commonfabTR)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_photo).performClick()
        pickImage(photos)
        ShadowDialog.getLatestDialog().dismiss()
        photos.click(R.id.commonfabTR)
        ShadowDialog.getLatestDialog().run {
            findViewById<EditText>(R.id.et_post).setText("No photo")
            findViewById<View>(R.id.bt_submit).performClick(); idle()
        }
        assertEquals(photos.getString(R.string.notice_select_image), ShadowToast.getTextOfLatestToast())
        assertTrue(docs(table, "Album_0").isEmpty())

        photos.click(R.id.commonfabTR)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.bt_photo).performClick()
        pickImage(photos)
        dialog.findViewById<EditText>(R.id.et_post).setText("At the sea")
        dialog.findViewById<View>(R.id.bt_submit).performClick(); idle()
        assertEquals("Post Submitted", ShadowToast.getTextOfLatestToast())
        val card = docs(table, "Album_0").single().data!!
        assertEquals("SummerTrip", card["type"])
        val stored = File(Uri.parse(card["content_img"] as String).path!!)
        assertTrue(stored.isFile)

        val reopened = follow(photos, PhotoPageActivity::class.java)
        val pager = reopened.findViewById<ViewPager>(R.id.view_pager)
        val gallery = (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(0).view!!
        gallery.findViewById<RecyclerView>(R.id.recyclerView).row(0).performClick()
        val zoom = ShadowDialog.getLatestDialog()
        assertTrue(zoom.isShowing)
        zoom.findViewById<View>(R.id.zoom_delete).performClick(); idle()
        assertEquals("삭제되었습니다.", ShadowToast.getTextOfLatestToast())
        assertTrue(docs(table, "Album_0").isEmpty())
        assertFalse(stored.exists())
        assertEquals(PhotoPageActivity::class.java.name, shadowOf(reopened).nextStartedActivity.component!!.className)
    }

    @Test
    fun photoGalleryPlacesDetailPagesByTheirNumber() {
        val subpage = LinkedHashMap<String, String>()
        subpage["detailpage3"] = "C"; subpage["name"] = "Album"; subpage["detailpage1"] = "A"; subpage["detailpage2"] = "B"
        PageMananer.curPageModel = com.model.PageModel(no = "1", subpages = arrayListOf(subpage), subclickNum = 0)
        AuthManager.firebaseAuth!!.signInWithEmailAndPassword("kim@test.com", "secret"); idle()
        val controller = Robolectric.buildActivity(PhotoPageActivity::class.java).create()
        controller.get().findViewById<View>(R.id.commonfabTR).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        controller.start().resume().visible().recreate(); idle()
        val photos = controller.get()
        assertEquals(listOf("A", "B", "C"), photos.groupNames)
        assertEquals(3, photos.findViewById<TabLayout>(R.id.tab_layout).tabCount)
    }

    private fun feedRows(feed: Activity) = feed.findViewById<RecyclerView>(R.id.time_line_rv)

    private fun openFeedDialog(feed: Activity): Dialog {
        shadowOf(feed).clickMenuItem(R.id.action_create); idle()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun timelinePostsWithImageStarsZoomsAndDeletes() {
        val main = openViewer(table, page("1", "TIME_LINE", "Feed", mapOf("name" to "Talk")), email = "kim@test.com")
        val feed = main.openSubpage(0, 0, TimelineFeedPageActivity::class.java)
        val dialog = openFeedDialog(feed)
        dialog.findViewById<View>(R.id.bt_photo).performClick()
        pickImage(feed)
        dialog.findViewById<EditText>(R.id.et_post).setText("Picnic")
        dialog.findViewById<View>(R.id.bt_submit).performClick(); idle()
        val post = docs(table, "Talk_0").single()
        val stored = File(Uri.parse(post.data!!["content_img"] as String).path!!)
        assertTrue(stored.isFile)
        assertEquals("Picnic", feedRows(feed).row(0).findViewById<TextView>(R.id.time_line_feed_card_content_tv).text)

        feedRows(feed).row(0).findViewById<View>(R.id.time_line_feed_card_content_iv).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        val me = com.ralroria.sknmethodist.manager.firebase.AuthManager.firebaseUser!!.uid
        for ((starred, count) in listOf(true to 1, false to 0)) {
            feedRows(feed).row(0).findViewById<View>(R.id.star_btn).performClick(); idle()
            val data = docs(table, "Talk_0").single().data!!
            assertEquals(mapOf(me to starred), data["stars"])
            assertEquals(count, data["starCount"])
            assertEquals(if (starred) "1 likes" else "0 likes",
                feedRows(feed).row(0).findViewById<TextView>(R.id.time_line_feed_card_likes_tv).text)
        }

        feedRows(feed).row(0).findViewById<View>(R.id.time_line_feed_card_delete_iv).performClick(); idle()
        assertTrue(docs(table, "Talk_0").isEmpty())
        assertFalse(stored.exists())
        assertEquals(0, feedRows(feed).adapter!!.itemCount)

        openFeedDialog(feed).run {
            findViewById<EditText>(R.id.et_post).setText("Rain")
            findViewById<View>(R.id.bt_submit).performClick(); idle()
        }
        assertEquals("", docs(table, "Talk_0").single().data!!["content_img"])
        val card = { img: String -> CardTimeLineModel(userUid = me, content_img = img, userImage = "") }
        val adapter = AdapterTimeLineFeedCard(feed, arrayListOf(card(""), card("http://127.0.0.1/p.png")), feed)
        val holder = adapter.createViewHolder(feedRows(feed), 0)
        adapter.bindViewHolder(holder, 0); adapter.bindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.time_line_feed_card_content_iv).visibility)
    }

    @Test
    fun timelineRulesForBodiesOwnersAndTheCommonArea() {
        val other = mapOf("userUid" to "other", "title" to "Old", "desc" to "old post", "content_img" to "", "userImage" to "",
            "timeStamp" to "20200101000000000", "stars" to HashMap<String, Boolean>(), "starCount" to 0)
        putDoc(table, "Talk_0", other)
        clear(COMMON, "Talk_0")
        val main = openViewer(table, page("1", "TIME_LINE", "Feed", mapOf("name" to "Talk")),
            page("2", "TIME_COMMON_LINE", "All", mapOf("name" to "Talk")), email = "kim@test.com")
        val feed = main.openSubpage(0, 0, TimelineFeedPageActivity::class.java)
        val dialog = openFeedDialog(feed)
        val submit = dialog.findViewById<View>(R.id.bt_submit)
        dialog.findViewById<EditText>(R.id.et_post).setText(" \n ")
        assertFalse(submit.isEnabled)
        dialog.findViewById<EditText>(R.id.et_post).setText("New post")
        assertTrue(submit.isEnabled)
        submit.performClick(); idle()
        val rows = feedRows(feed)
        assertEquals(listOf("old post", "New post"), (0..1).map { rows.row(it).findViewById<TextView>(R.id.time_line_feed_card_content_tv).text })
        assertEquals(View.GONE, rows.row(0).findViewById<View>(R.id.time_line_feed_card_delete_iv).visibility)
        rows.row(0).findViewById<View>(R.id.time_line_feed_card_delete_iv).performClick(); idle()
        assertEquals(2, docs(table, "Talk_0").size)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        com.ralroria.sknmethodist.manager.firebase.AuthManager.level =
            com.ralroria.sknmethodist.manager.firebase.AuthManager.USER_LEVEL.SYSTEM_LEVEL
        val asAdmin = main.openSubpage(0, 0, TimelineFeedPageActivity::class.java)
        assertEquals(View.VISIBLE, feedRows(asAdmin).row(0).findViewById<View>(R.id.time_line_feed_card_delete_iv).visibility)

        val shared = main.openSubpage(1, 0, TimelineFeedPageActivity::class.java)
        openFeedDialog(shared).run {
            findViewById<EditText>(R.id.et_post).setText("For everyone")
            findViewById<View>(R.id.bt_submit).performClick(); idle()
        }
        assertEquals(listOf("For everyone"), docs(COMMON, "Talk_0").map { it.data!!["desc"] })
        assertEquals(2, docs(table, "Talk_0").size)
    }

    @Test
    fun webPageLoadsTheNewestUrlAndAdminPostsOne() {
        putDoc(table, "Site_0", mapOf("desc" to "http://127.0.0.1/old", "timeStamp" to "20200101000000000"))
        putDoc(table, "Site_0", mapOf("desc" to "http://127.0.0.1/new", "timeStamp" to "20210101000000000"))
        putDoc(table, "Site_0", mapOf("desc" to "", "timeStamp" to "20220101000000000"))
        val main = openViewer(table, page("1", "WEBVIEW", "Web", mapOf("name" to "Site")), email = "boss@test.com")
        val web = main.openSubpage(0, 0, SimpleWebview::class.java)
        assertEquals("http://127.0.0.1/new", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        postThroughFab(web, "http://127.0.0.1/newest")
        assertTrue(codes("Site_0").contains("http://127.0.0.1/newest"))

        web.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_back
        assertTrue(web.isFinishing)
        val again = launch(SimpleWebview::class.java)
        again.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home
        assertTrue(again.isFinishing)
    }
}
