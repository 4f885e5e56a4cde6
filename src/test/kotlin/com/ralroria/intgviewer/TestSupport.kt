/*
 * Shared helpers for the Robolectric tests. They keep Firestore documents under
 * tables/<area>/<name>, reset the app's static state, launch activities and follow the starts they
 * record, answer the login screen, and build MAIN_PAGER page documents. The usual order is
 * resetApp in @Before, then putDoc for the data, then startMain or openViewer, with idle() after
 * each step whose answer is posted to the main looper.
 */
package com.ralroria.intgviewer

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.page.PageMananer
import com.page.view.viewpager.BasePagerAdapter
import com.ralroria.firebase.FsManager
import com.ralroria.firebase.activity.FirebaseLoginActivity
import com.ralroria.sknmethodist.manager.firebase.AuthManager
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * Area name under which the shared collections (APPS, CONFIG_DATA, common NOTES) live.
 */
const val COMMON = "common"

/**
 * Runs every task queued on the main looper now; Firestore listeners are posted there, so reads
 * must idle before they check results.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done] holds, for answers that come from other threads. */
fun idleUntil(done: () -> Boolean) {
    // Gives up after ten seconds without failing, so the caller must assert on the condition
    // itself.
    val deadline = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < deadline) {
        Thread.sleep(20)
        // idleFor also moves the looper's clock ahead, which releases posts that were delayed by
        // up to 20 ms.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
    }
}

/**
 * "t" plus the first eight characters of a random UUID, so each test gets a table nobody else has
 * written to.
 */
fun newTable() = "t" + UUID.randomUUID().toString().take(8)

/**
 * Same tables/<area>/<name> layout that FsManager wrote to in RulesTest, as docs(COMMON, APPS)
 * finds its app there.
 */
private fun collection(area: String, name: String) =
    FirebaseFirestore.getInstance().collection("tables").document(area).collection(name)

/** Puts a document in as the Firebase console would. */
fun putDoc(area: String, name: String, data: Map<String, Any?>, id: String? = null) {
    // With no id, document() makes a new auto id, so repeated calls add documents rather than
    // overwrite one.
    val documents = collection(area, name)
    (if (id == null) documents.document() else documents.document(id)).set(data)
}

fun docs(area: String, name: String): List<DocumentSnapshot> {
    var result: List<DocumentSnapshot>? = null
    // result is set only once idle() has run the listener; the !! fails the test if the get did
    // not answer.
    collection(area, name).get().addOnSuccessListener { result = it.documents }
    idle()
    return result!!
}

fun clear(area: String, name: String) {
    // Deletes each document that docs listed; the deletes are not waited for here.
    for (d in docs(area, name)) collection(area, name).document(d.id).delete()
}

/** A new app state: nobody signed in, no pages loaded, an empty common area with its config. */
fun resetApp(appVer: String = "1") {
    // Clears sign-in, user level, the PageMananer statics and the common flag, so no state carries
    // over from an earlier test.
    FirebaseAuth.getInstance().signOut()
    AuthManager.level = AuthManager.USER_LEVEL.NORMAL_LEVEL
    PageMananer.curPageModel = null; PageMananer.main_pagers = null; PageMananer.curSearchWord = null
    PageMananer.configModel = null; PageMananer.commonConfigModel = null; PageMananer.onComDataCnt = 0
    FsManager.common = false
    // The shared config is rebuilt with the given app_ver; "2" makes the viewer offer an upgrade,
    // as ViewerTest checks.
    for (name in listOf(FsManager.APPS, FsManager.CONFIG_DATA)) clear(COMMON, name)
    putDoc(COMMON, FsManager.CONFIG_DATA, mapOf("app_ver" to appVer, "app_upgrade_url" to "http://127.0.0.1/app.apk",
        "app_login_img_url" to "http://127.0.0.1/login.png"))
}

/**
 * setup() takes the activity through create, start and resume, and idle() then flushes what it
 * posted.
 */
fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

/**
 * start_type is left out of the intent entirely when null.
 */
fun startMain(table: String, startType: String?): MainActivity = launch(MainActivity::class.java,
    Intent().putExtra("table_name", table).apply { if (startType != null) putExtra("start_type", startType) })

/** Builds the activity that [from] started last, checking that it is of [cls]. */
fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
    // nextStartedActivity removes the entry it returns, and the !! fails if nothing was started.
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(cls.name, intent.component!!.className)
    return launch(cls, intent)
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/**
 * click idles after the press so that its handlers finish, while type does not idle.
 */
fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }

/** Answers the login screen that [from] asked for, signing [email] in. */
fun signIn(from: Activity, email: String) {
    // The for-result request carries the intent the login screen is built from.
    val request = shadowOf(from).nextStartedActivityForResult
    // Drops the same start from the plain started list, so later follow or started calls do not
    // see the login screen.
    shadowOf(from).nextStartedActivity
    val login = launch(FirebaseLoginActivity::class.java, request.intent)
    login.type(R.id.login_email, email)
    login.type(R.id.login_password, "secret")
    login.click(R.id.login_btn)
    // Feeds the login screen's result code and intent back to [from], as if the login screen had
    // returned.
    shadowOf(from).receiveResult(request.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
    idle()
}

/** A MAIN_PAGER document as AdminActivity writes it, with subpages given as maps. */
fun page(no: String, type: String, title: String, vararg subpages: Map<String, String>, url: String = "") =
    HashMap<String, Any?>(mapOf("no" to no, "type" to type, "title" to title, "desc" to "$title desc",
        "img" to "", "pageurl" to url, "search_pageurl" to "$url?q=")).apply {
        subpages.forEachIndexed { i, s -> put("subpage${i + 1}", s) }
    }

/** Opens the viewer of [table] with [pages] and signs [email] in. */
fun openViewer(table: String, vararg pages: Map<String, Any?>, email: String = "user@test.com"): MainActivity {
    // Pages are written before MainActivity starts so that its first load finds them.
    for (p in pages) putDoc(table, FsManager.MAIN_PAGER, p)
    val main = startMain(table, "basic")
    signIn(main, email)
    return main
}

fun MainActivity.tab(i: Int): androidx.fragment.app.Fragment {
    val pager = findViewById<ViewPager>(R.id.pager)
    // Selecting the page and idling lets the fragment of tab i be shown before it is returned.
    pager.currentItem = i
    idle()
    return (pager.adapter as BasePagerAdapter<*>).getItem(i)
}

/** Clicks subpage button [button] of tab [tab] and builds the screen it opens. */
fun <T : Activity> MainActivity.openSubpage(tab: Int, button: Int, cls: Class<T>): T {
    // button picks one of the three ids by index 0 to 2; any other index throws.
    val ids = listOf(R.id.item_btn_next1, R.id.item_btn_next2, R.id.item_btn_next3)
    tab(tab).view!!.findViewById<View>(ids[button]).performClick()
    idle()
    return follow(this, cls)
}

fun RecyclerView.row(i: Int): View {
    // measure(0, 0) uses unspecified specs, and the 1080 by 4000 layout gives the list room to
    // bind row i. The !! fails when that row is still off screen.
    measure(0, 0); layout(0, 0, 1080, 4000)
    return findViewHolderForAdapterPosition(i)!!.itemView
}
