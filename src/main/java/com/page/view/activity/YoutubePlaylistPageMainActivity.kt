/*
 * Shows a single-page video pager whose playlist code comes from Firestore, and lets system-level
 * users post a new code. onCreate first raises AuthManager.level when the signed-in email matches
 * an admin record, then builds the settings button and toolbar, then reads the entries for
 * viewType. The read callback keeps the entries that have a non-blank desc and orders them by
 * timeStamp. It stores the last desc in PageMananer.play_list_code and only then builds the pager.
 * The settings dialog writes a new entry with a timeStamp under the same viewType, and a later
 * read can pick it up.
 */
package com.page.view.activity

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.viewpager.widget.ViewPager

import com.ralroria.bcom.Utils
import com.ralroria.bcom.setGlide
import com.ralroria.firebase.FsManager
import com.ralroria.intgviewer.BaseActivity
import com.ralroria.intgviewer.R
import com.ralroria.sknmethodist.manager.firebase.AuthManager
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.QuerySnapshot
import com.model.PageModel
import com.orhanobut.logger.log
import com.page.PageMananer
import com.page.adapter.PagerAdapter

class YoutubePlaylistPageMainActivity : BaseActivity() {
    private var TAG = "YoutubePlaylistPageActivity"
    private var LIST_CODE: String = "PLVj3WmIl-O8RYaNxoqRT1ecECZtn1dVKQ"
    /**
     * Assigned only in setViewPager, so it stays null until the Firestore read succeeds; the !!
     * uses there rely on that assignment.
     */
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_video_view_page)
        // PageMananer.admin_data must already be loaded, because the !! throws if it is null. This
        // loop only ever sets the level to SYSTEM_LEVEL and never lowers it, and it has to run
        // before initFab, which reads the level.
        PageMananer.admin_data!!.forEach {
            val email = AuthManager.firebaseAuth?.currentUser?.email
            if (email == it.data?.get("email")) { AuthManager.level = AuthManager.USER_LEVEL.SYSTEM_LEVEL
                log.e("MENU_DRAWER_NEWS_PAGER", "this user is system level")
            }
        }
        initFab()

        initToolbar()
        // Only a success listener is passed, so if the read fails the pager is never built.
        FsManager.read(viewType,
            OnSuccessListener<QuerySnapshot> { documents ->
                var playListModels = arrayListOf<PageModel>()
                for (doc in documents) {
                    log.e("MAINYOUTBE", "doc.data: ${doc.data}")
                    log.e("MAINYOUTBE", "doc.data?.get(desc) : ${doc.data?.get("desc")}")
                    // A document is skipped when it has no data, or when its desc is blank or not
                    // a String; timeStamp becomes null when it is missing or not a String.
                    if (!doc.data.isNullOrEmpty()) {
                        var desc = doc.data?.get("desc") as? String ?: ""
                        if (!desc.isBlank()) {
                            var pageModel = PageModel()
                            pageModel.desc = desc
                            pageModel.timeStamp = doc.data?.get("timeStamp") as? String
                            playListModels.add(pageModel)
                        }
                    }
                }
                if (playListModels.size > 0) {
                    if (playListModels.size > 1 ) {
                        // sortBy orders the String timeStamps lexically with nulls first, so "10"
                        // sorts before "2" and the entry stamped "2" ends up last. With a single
                        // entry no sort is needed.
                        playListModels.sortBy { it.timeStamp }
                    }
                    log.e("MAINYOUTBE", "playListModels $playListModels")
                    // The newest entry holds the current playlist code
                    PageMananer.play_list_code = playListModels[playListModels.size - 1].desc.toString()
                }
                // Runs even when no entry qualified; in that case play_list_code keeps whatever
                // value it held before.
                setViewPager()
            })
    }
    /**
     * The button starts hidden and gets the settings icon and becomes visible only for
     * SYSTEM_LEVEL. The click handler checks the level again and shows a toast instead of the
     * dialog otherwise.
     */
    private fun initFab() {
        findViewById<FloatingActionButton>(R.id.commonfabTR).visibility = View.GONE
        if (AuthManager.USER_LEVEL.SYSTEM_LEVEL != AuthManager.level)
            return
        findViewById<FloatingActionButton>(R.id.commonfabTR).visibility = View.VISIBLE
        findViewById<FloatingActionButton>(R.id.commonfabTR).setImageResource(R.drawable.ic_settings)
        findViewById<FloatingActionButton>(R.id.commonfabTR).setOnClickListener {
            if (AuthManager.USER_LEVEL.SYSTEM_LEVEL == AuthManager.level) {
                showCustomDialog()
            } else Toast.makeText(applicationContext, "권한이 없습니다.", Toast.LENGTH_SHORT).show()
        }
    }
    private fun initToolbar() {
        val toolbar: androidx.appcompat.widget.Toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(com.ralroria.bcom.R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = "  세계로금란 메인영상"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Builds one hidden tab and a PagerAdapter sized by the tab count, which is 1. It then links
     * tab and pager in both directions so that swipes and tab selection stay in step.
     */
    private fun setViewPager() {
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.viewPager)
        tabLayout!!.addTab(tabLayout!!.newTab().setText(" 세계로금란 메인영상 "))
        tabLayout!!.visibility = View.GONE

        val tabCount = tabLayout!!.tabCount
        val adapter = PagerAdapter(supportFragmentManager, tabCount)
        viewPager!!.adapter = adapter

        viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout!!.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager!!.currentItem = tab.position
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Returns true so the options menu is shown; no items are inflated here.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }
    /**
     * Home finishes the activity, and an item titled "Settings" opens the dialog for SYSTEM_LEVEL
     * users. Every path still falls through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        } else {
            val titleStr = item.title
            when (titleStr) {
                "Settings" -> {
                    if (AuthManager.USER_LEVEL.SYSTEM_LEVEL == AuthManager.level) {
                        showCustomDialog()
                    } else {
                        Toast.makeText(applicationContext, "권한이 없습니다.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Custom dialog
    private fun showCustomDialog() {
        // The size params are copied from the dialog window's own attributes, so only width and
        // height change; they are applied after show().
        val mDialog = Dialog(this)
        mDialog.setContentView(R.layout.dialog_add_post)
        mDialog.setCancelable(true)
        val lpWindow = WindowManager.LayoutParams()
        lpWindow.copyFrom(mDialog.window!!.attributes)
        lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT
        lpWindow.height = WindowManager.LayoutParams.MATCH_PARENT
        val photoUrl = AuthManager.firebaseAuth?.currentUser?.photoUrl.toString()
        val userName = AuthManager.firebaseAuth?.currentUser?.displayName
        // Throws if no user is signed in.
        val uid = AuthManager.firebaseAuth?.currentUser?.uid!!
        val ivUserPhoto = mDialog.findViewById<ImageView>(R.id.iv_user_photo)
        val tvUserName = mDialog.findViewById<TextView>(R.id.tv_user_name)
        val etTitle = mDialog.findViewById<EditText>(R.id.et_title)
        val etPost = mDialog.findViewById<EditText>(R.id.et_post)
        setGlide(this, ivUserPhoto, photoUrl)
        etTitle.setText("Copy Youtube Play list!! ")
        val btnSubmit = mDialog.findViewById<AppCompatButton>(R.id.bt_submit)
        // Submit is enabled only while the post text, trimmed of spaces and control characters, is
        // non-empty.
        etPost.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val text = s.toString().trim { it <= ' ' }
                btnSubmit.isEnabled = text.isNotEmpty()
            }
            override fun afterTextChanged(s: Editable) { }
        })

        // The title is prefilled but editable. The post text becomes desc, which onCreate later
        // reads as the playlist code when this entry's timeStamp sorts last.
        btnSubmit.setOnClickListener {
            val dateStamp = Utils.getTimeStamp()
            var pageModel = PageModel()
            pageModel.title = etTitle.text.toString()
            pageModel.desc = etPost.text.toString()
            pageModel.timeStamp = dateStamp
            // The dialog closes before the write finishes. A toast appears only when the write
            // reports true; when it reports false, no message is shown.
            mDialog.dismiss()
            FsManager.write(viewType, pageModel,
                OnSuccessListener<Boolean> {
                    if (it!!) {
                        Toast.makeText(applicationContext, "Post Submitted", Toast.LENGTH_SHORT).show()
                    }
                }
            )
        }
        // INVISIBLE hides bottom_ll but keeps its space in the layout.
        mDialog.findViewById<LinearLayout>(R.id.bottom_ll).visibility = View.INVISIBLE
        mDialog.show()
        // The full-screen width and height take effect once these attributes are set on the shown
        // window.
        mDialog.window!!.attributes = lpWindow
    }
}
