/*
 * Robolectric tests for the rules of the data layer and two parsing helpers. Each test starts from
 * resetApp, then goes through FsManager against Firestore and runs the main looper with idle() so
 * that success listeners fire before the asserts. The tests cover how a table is kept apart from
 * the common area, that modify and storage delete answer false when they fail, how playlist JSON
 * becomes video items, and how getInteger reads digits.
 */
package com.ralroria.intgviewer

import com.google.firebase.firestore.QuerySnapshot
import com.model.PageModel
import com.page.model.CardTimeLineModel
import com.page.view.fragment.PlayListFragment
import com.ralroria.bcom.getInteger
import com.ralroria.firebase.FsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.json.JSONArray
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Before fun setUp() = resetApp()

    /**
     * Hands a listener to the given read call, runs the looper so the listener fires, and maps
     * each document to the title of its CardTimeLineModel. The !! makes the test fail if the read
     * never answered on the main looper.
     */
    private fun titles(read: (com.google.android.gms.tasks.OnSuccessListener<QuerySnapshot>) -> Unit): List<String?> {
        var result: List<String?>? = null
        read { snapshot -> result = snapshot.documents.map { it.toObject(CardTimeLineModel::class.java)!!.title } }
        idle()
        return result!!
    }

    @Test
    fun tablesAreKeptApartAndTheCommonAreaIsShared() {
        // Fresh random table names keep this test from seeing documents left behind by other
        // tests.
        val (a, b) = listOf(newTable(), newTable())
        FsManager.set(a)
        // FsManager.common is still false at this point, so this note goes to table a only.
        FsManager.write("NOTES", CardTimeLineModel(title = "only a")) {}
        FsManager.common = true
        // With common on, the write goes to the shared area, which table b reads back below.
        FsManager.write("NOTES", CardTimeLineModel(title = "shared")) {}
        idle()
        FsManager.set(b)
        assertEquals(listOf("shared"), titles { FsManager.read("NOTES", it) })
        FsManager.common = false
        // Once common is off, read looks only at table b's own NOTES, which is empty.
        assertEquals(emptyList<String>(), titles { FsManager.read("NOTES", it) })
        // commonRead reaches the shared area whatever the common flag says.
        assertEquals(listOf("shared"), titles { FsManager.commonRead("NOTES", it) })
        FsManager.set(a)
        assertEquals(listOf("only a"), titles { FsManager.read("NOTES", it) })
        // resetApp clears only APPS and CONFIG_DATA, so the shared NOTES is removed here by hand.
        clear(COMMON, "NOTES")

        // The common flag is false again, yet the docs check under table b finds this app in the
        // common area, so APPS is shared.
        FsManager.write(FsManager.APPS, PageModel(id = "app1", title = "App")) {}
        idle()
        FsManager.set(b)
        assertEquals(listOf("app1"), docs(COMMON, FsManager.APPS).map { it.id })
        var deleted = false
        FsManager.delete(FsManager.APPS, "app1") { deleted = it }
        idle()
        assertEquals(true, deleted)
        assertEquals(0, docs(COMMON, FsManager.APPS).size)
    }

    @Test
    fun modifyAndStorageAnswerWhetherTheyWorked() {
        FsManager.set(newTable())
        var answer: Boolean? = null
        // No document has this uid, and the callback answers false instead of staying silent.
        FsManager.modify("NOTES", hashMapOf("uid" to "missing", "starCount" to 1)) { answer = it }
        idle()
        assertEquals(false, answer)
        // The same answer variable is reused, so the assert below sees this callback's value and
        // not the earlier false.
        FsManager.setFirestoreDelete("NOTES", "never_uploaded") { answer = it }
        idle()
        assertFalse(answer!!)
    }

    @Test
    fun playlistItemsWithoutAThumbnailAreKept() {
        // Builds one snippet whose videoId equals its title, so each item in the result can be
        // matched by id.
        val snippet = { title: String -> JSONObject().put("title", title).put("description", "").put("publishedAt", "2024")
            .put("resourceId", JSONObject().put("videoId", title)) }
        // The first item has an empty thumbnails object and the second has a high url.
        val items = JSONArray().put(JSONObject().put("kind", "youtube#playlistItem").put("snippet", snippet("gone").put("thumbnails", JSONObject())))
            .put(JSONObject().put("kind", "youtube#playlistItem").put("snippet", snippet("v1")
                .put("thumbnails", JSONObject().put("high", JSONObject().put("url", "http://127.0.0.1/v1.jpg")))))
        val videos = PlayListFragment().parseVideoListFromResponse(JSONObject().put("items", items))
        // The item with no thumbnail is kept with an empty string, and input order is kept.
        assertEquals(listOf("" to "gone", "http://127.0.0.1/v1.jpg" to "v1"), videos.map { it.thumbnail to it.video_id })
    }

    @Test
    fun getIntegerReadsTheDigitsOfAString() {
        // Letters are dropped and the digits remain, as in "detailpage2" giving 2. A string with
        // no digits, or null, gives null.
        assertEquals(2, getInteger("detailpage2"))
        assertEquals(13, getInteger("13"))
        assertNull(getInteger("detailpage"))
        assertNull(getInteger(null))
    }
}
