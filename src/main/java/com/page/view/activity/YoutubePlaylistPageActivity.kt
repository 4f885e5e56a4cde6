/*
 * Shows a single playlist page whose content depends on a playlist code read from Firestore, and
 * lets system-level users add a new code through a dialog. onCreate sets up the toolbar and a
 * settings button, then reads every document in viewTypeTableName. It sorts them by timeStamp,
 * stores the newest entry's desc in PageMananer.play_list_code, and only after that builds the
 * pager. showCustomDialog writes a new PageModel with the current timestamp to the same table, so
 * a later read treats it as the newest entry.
 */
package com.page.view.activity

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.ralroria.bcom.Utils
import com.ralroria.firebase.FsManager
import com.ralroria.intgviewer.BaseActivity
import com.ralroria.intgviewer.R
import com.ralroria.sknmethodist.manager.firebase.AuthManager
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.QuerySnapshot
import com.model.PageModel
import com.page.PageMananer
import com.page.adapter.PagerAdapter

class YoutubePlaylistPageActivity : BaseActivity() {

    /**
     * Both views stay null until setViewPager runs inside the read callback, so they are only
     * dereferenced after a successful load.
     */
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private var TAG = YoutubePlaylistPageActivity::class.java.simpleName


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_player)

        initToolbar()

        val commonfabTR = findViewById<FloatingActionButton>(R.id.commonfabTR)

        // The button starts hidden and is shown only for SYSTEM_LEVEL users. The click handler
        // checks the level again, so a visible button still shows the denial toast if the level is
        // anything else.
        commonfabTR.hide()
        commonfabTR.setImageResource(R.drawable.ic_settings)

        if (AuthManager.USER_LEVEL.SYSTEM_LEVEL === AuthManager.level) {
            commonfabTR.show()
        }
        commonfabTR.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Toast.makeText(applicationContext, "AuthManager.level : " + AuthManager.level, Toast.LENGTH_SHORT).show()
                if (AuthManager.USER_LEVEL.SYSTEM_LEVEL === AuthManager.level) {
                    showCustomDialog()
                } else {
                    Toast.makeText(applicationContext, "권한이 없습니다.", Toast.LENGTH_SHORT).show()
                }

            }
        })

        Log.e(TAG, "viewTypeTableName > $viewTypeTableName")

        // The success listener receives the whole result set of the table. Everything that depends
        // on the loaded data, including pager creation, happens inside this callback and not in
        // onCreate's own flow.
        FsManager.read(viewTypeTableName, OnSuccessListener<QuerySnapshot> { queryDocumentSnapshots ->
            val documentSnapshots = queryDocumentSnapshots.documents
            val playListModels = ArrayList<PageModel>()
            for (d in documentSnapshots) {
                val item = d.toObject(PageModel::class.java)

                // The document id is not among the mapped fields, so it is copied onto the model
                // by hand.
                item?.id = d.id
                playListModels.add(item!!)
                // Sorting after each add keeps the list ascending by timeStamp. For example,
                // stamps 30, 10, 20 end as 10, 20, 30, so index size-1 holds 30.
                if (playListModels.size > 1) {
                    playListModels.sortBy { it.timeStamp }
                }

                Log.e(TAG, "list : timestamp > " + item.timeStamp)
            }

            // The newest entry (last after sorting by timestamp) holds the playlist code
            try {
                // Entries are sorted ascending by timeStamp, so the last one is the newest. With
                // no documents the index is -1, the exception is caught and logged, and no pager
                // is built.
                PageMananer.play_list_code = playListModels[playListModels.size - 1].desc.toString()
                Log.e(TAG, "list : playListModels > " + playListModels[playListModels.size - 1].desc)

                setViewPager()
            } catch (e: Exception) {
                Log.e(TAG, "list : no playlist > $e")
            }

        })


    }


    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(com.ralroria.bcom.R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = "  "+ viewType
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Exactly one tab, labelled with viewType, is added and the strip is hidden, so tabCount is 1
     * and the adapter is created for a single page. The two listeners below keep the tab and the
     * pager position in step.
     */
    private fun setViewPager() {
        tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        this.viewPager = findViewById<ViewPager>(R.id.viewPager)
        tabLayout!!.addTab(tabLayout!!.newTab().setText(viewType))

        tabLayout!!.visibility = View.GONE

        val fm = supportFragmentManager
        val tabCount = tabLayout!!.tabCount
        val adapter = PagerAdapter(fm, tabCount)
        viewPager!!.adapter = adapter
        viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout!!.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager!!.setCurrentItem(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }


    /**
     * No menu is inflated, so the toolbar shows no option items beyond the home arrow.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    /**
     * Home closes the screen. Any other item reaches the permission check only if its title is
     * exactly "Settings", the same check the floating button performs.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            finish()
        else {
            if (item.title == "Settings") {
                if (AuthManager.USER_LEVEL.SYSTEM_LEVEL === AuthManager.level) {
                    showCustomDialog()
                } else {
                    Toast.makeText(applicationContext, "권한이 없습니다.", Toast.LENGTH_SHORT).show()
                }
            }

        }

        return super.onOptionsItemSelected(item)
    }



    /**
     * Builds a full-screen dialog for posting a new entry. Layout params are copied from the
     * dialog window before it is shown, but they are applied only after show().
     */
    private fun showCustomDialog() {
        val dialog = Dialog(this@YoutubePlaylistPageActivity)
        dialog.setContentView(R.layout.dialog_add_post)
        dialog.setCancelable(true)
        val lp = WindowManager.LayoutParams()

        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT

        val et_title = dialog.findViewById<EditText>(R.id.et_title)
        val et_post = dialog.findViewById<EditText>(R.id.et_post)

        // The title is prefilled. Only the post field controls whether submit is enabled, through
        // the watcher below.
        et_title.setText("Copy Youtube Play list!! ")

        val bt_submit = dialog.findViewById<AppCompatButton>(R.id.bt_submit)

        et_post.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Enable submit only when the text is not blank after trimming; any char at or
                // below ' ' counts as blank, including control characters.
                bt_submit.isEnabled = charSequence.toString().trim { it <= ' ' }.isNotEmpty()
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable) {

            }
        })



        // The post text becomes desc, which onCreate later reads as the playlist code when this
        // entry has the newest timestamp.
        bt_submit.setOnClickListener {
            val timeStamp = Utils.getTimeStamp()
            val model = PageModel()

            model.title = et_title.text.toString()
            model.desc = et_post.text.toString()
            model.timeStamp = timeStamp

            FsManager.write(viewTypeTableName, model, OnSuccessListener<Boolean> { result ->
                if (result!!) {
                    Toast.makeText(applicationContext, "Post Submitted", Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                    hideProgressDialog()
                }
            })

        }

        val bottomLL = dialog.findViewById<LinearLayout>(R.id.bottom_ll)

        // INVISIBLE keeps the bottom area's space in the layout while hiding its contents.
        bottomLL.visibility = View.INVISIBLE

        dialog.show()
        // The MATCH_PARENT width and height are applied here, after show(), so the dialog fills
        // the screen.
        dialog.window!!.attributes = lp
    }

}
