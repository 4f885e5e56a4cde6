/*
 * Drives one launch the way a device would. It builds a launcher intent, sets up MainActivity, and
 * lets posted work run. If MainActivity finished after starting another screen, it sets that
 * screen up from the started intent. It then walks the visible view tree of whichever screen ended
 * up in front.
 */
package com.ralroria.intgviewer

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app under Robolectric: MainActivity through its launcher intent, with table_name and
 * start_type from -D properties when given, then the screen it routes to, and prints what it shows.
 * Run: mvn -B test -Dtest=Start [-Dtable_name=...] [-Dstart_type=...]
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.ralroria.intgviewer", MainActivity::class.java.name)
        // Only properties that are actually set become extras, so without them the intent carries
        // neither key.
        for (key in listOf("table_name", "start_type")) System.getProperty(key)?.let { launcher.putExtra(key, it) }
        var activity: android.app.Activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        // Work posted during setup runs here, including any startActivity, before the started list
        // is checked.
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(activity).nextStartedActivity
        // The routed screen is followed only when MainActivity finished itself and started
        // something; otherwise MainActivity itself is printed.
        if (activity.isFinishing && next != null) {
            // The started intent is passed on, so its extras reach the next screen.
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("Screen: ${activity.javaClass.simpleName} — ${activity.title}")
        printViews(activity.window.decorView, "")
    }

    /**
     * Depth-first dump of the tree that adds two spaces of indent per level.
     */
    private fun printViews(view: View, indent: String) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Ids of 0 or below have no resource entry. runCatching covers ids that resolve to no
        // entry name, for which getResourceEntryName throws.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        // Unnamed containers are not printed, but their children are still visited below.
        if (id != null || view is TextView) {
            println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${(view as? TextView)?.text?.let { " \"$it\"" } ?: ""}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
    }
}
