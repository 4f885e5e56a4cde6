/*
 * Shows the current page's photos in three tabbed galleries. initLayout orders the selected sub
 * page's detail page names into groupNames, then FsManager.read loads every card of
 * viewTypeTableName. Only the read's callback builds the ViewPager and tabs, so view_pager stays
 * null until then and the dialog callers fall back to tab 0. Gallery clicks come back to
 * onDetailImageClicked. A permitted delete removes the card and its stored file, then restarts
 * this screen with the same extras.
 */
package com.page.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.page.model.CardTimeLineModel
import com.ralroria.bcom.getInteger
import com.ralroria.bcom.interfaces.OnCompleteListener
import com.ralroria.firebase.FsManager
import com.ralroria.intgviewer.BaseActivity
import com.ralroria.intgviewer.R
import com.ralroria.sknmethodist.manager.firebase.AuthManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.orhanobut.logger.log
import com.page.PageMananer
import com.page.view.fragment.FragmentTabsGalleryWithFirebase

class PhotoPageActivity : BaseActivity() {
    
    /**
     * Log tag used in the stored-file delete callback.
     */
    val TAG = "PHOTO_PAGE_ACTIVITY"

    private var tab_layout: TabLayout? = null
    private var view_pager: ViewPager? = null
    /**
     * Replaced by each read; holds every card of the table, each with uid set to its document id.
     */
    private var timeLineCardModels = ArrayList<CardTimeLineModel>()


    public override fun onCreate(savedInstanceState: Bundle?) {
        // The gallery fragments are built from the read cards and a listener, which the system
        // can't rebuild, so a recreated screen starts without saved ones and builds them anew.
        super.onCreate(null)

        setContentView(R.layout.activity_tabs_light)
        initLayout()
    }

    private fun initLayout(){
        // Requires PageMananer.curPageModel and the sub page at subclickNum to be set; the !!
        // throws otherwise.
        val curPageModel = PageMananer.curPageModel!!
        val subPage = curPageModel.subpages?.get(curPageModel.subclickNum)
        groupNames = arrayListOf()
        val curSubPage = subPage!!
        // This first pass only sizes groupNames to the number of detailpage keys, in map order;
        // the second pass moves each name to its slot. Example: detailpage2=B, detailpage1=A gives
        // [B, A], then [A, B]. The key numbers must run from 1 up to that count, or the indexing
        // below throws.
        for(item in curSubPage){
            if(item.key.startsWith("detailpage")) {
                groupNames.add(item.value)
            }
        }
        // place each detail page name at the index given by its key
        for(item in curSubPage){
            if(item.key.startsWith("detailpage")){
                // A key whose getInteger result is null throws here.
                val idx = getInteger(item.key)!!
                groupNames[idx-1] = item.value
            }
        }
        findViewById<FloatingActionButton>(R.id.commonfabTR).setImageResource(R.drawable.ic_photo_camera)
        // Until the pager is built, the dialog writes to the first tab.
        findViewById<FloatingActionButton>(R.id.commonfabTR).setOnClickListener {
            showCustomDialog(view_pager?.currentItem ?: 0)
        }

        initData()
        initToolbar()
        initComponentFab()
    }

    private fun initData(){
        log.e("initData viewTypeTableName : " + viewTypeTableName)
        // initComponent runs only inside this callback, after the documents arrive. Every document
        // must convert to a non-null model, or the !! below throws.
        FsManager.read(viewTypeTableName){
            timeLineCardModels = ArrayList()
            for (document in it.documents) {
                val model = document.toObject(CardTimeLineModel::class.java)
                model?.uid = document.id
                timeLineCardModels.add(model!!)
            }
            initComponent()

        }
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(com.ralroria.bcom.R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        // The toolbar title is viewType.
        supportActionBar!!.title = viewType
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun initComponent() {
        view_pager = findViewById(R.id.view_pager)
        setupViewPager(view_pager!!)

        tab_layout = findViewById(R.id.tab_layout)
        tab_layout!!.setupWithViewPager(view_pager)
    }

    private fun initComponentFab() {
        // The add button is hidden, but its listener is still set in case it is shown.
        findViewById<FloatingActionButton>(R.id.tab_light_fab_add).visibility = View.GONE
        findViewById<FloatingActionButton>(R.id.tab_light_fab_add).setOnClickListener {
            showCustomDialog(view_pager?.currentItem ?: 0)
        }
    }

    private fun setupViewPager(viewPager: ViewPager) {
            val adapter = SectionsPagerAdapter(supportFragmentManager)

            // Card types are matched against group names with edges trimmed and all spaces
            // removed, so "Group Photo " matches type "GroupPhoto". At least three group names are
            // needed. A card matching none of them appears in no tab, and duplicate names put a
            // card in more than one tab.
            val list = timeLineCardModels.filter{it.type == groupNames[0].trim().replace(" ","")}

            val list2 = timeLineCardModels.filter{it.type == groupNames[1].trim().replace(" ","")}

            val list3 = timeLineCardModels.filter{it.type == groupNames[2].trim().replace(" ","")}

            // Each tab's fragment gets its filtered cards and a listener that forwards clicks to
            // onDetailImageClicked.
            adapter.addFragment(FragmentTabsGalleryWithFirebase(list,object : OnCompleteListener<CardTimeLineModel> {
                override fun onSuccess(obj: CardTimeLineModel) {
                    onDetailImageClicked(obj)
                }
            }), groupNames[0])
            adapter.addFragment(FragmentTabsGalleryWithFirebase(list2,object : OnCompleteListener<CardTimeLineModel> {
                override fun onSuccess(obj: CardTimeLineModel) {
                    onDetailImageClicked(obj)
                }
            }), groupNames[1])
            adapter.addFragment(FragmentTabsGalleryWithFirebase(list3,object : OnCompleteListener<CardTimeLineModel> {
                override fun onSuccess(obj: CardTimeLineModel) {
                    onDetailImageClicked(obj)
                }
            }), groupNames[2])
            viewPager.adapter = adapter
    }
    private fun onDetailImageClicked(obj: CardTimeLineModel) {
        // Only "delete" acts; any other click type, or none, does nothing.
        when(obj.clickType){
            "image" -> {
                // no action for image clicks
            }
            "delete" -> {
                // Deletion is allowed when the card's userUid equals the signed-in user's uid, or
                // when the user level is SYSTEM_LEVEL. Otherwise the click is ignored without a
                // message.
                if (obj.userUid == AuthManager.firebaseAuth?.currentUser?.uid ||
                    AuthManager.USER_LEVEL.SYSTEM_LEVEL == AuthManager.level) {
                    showProgressDialog()
                    // The document is deleted first, and only in its callback is the stored file
                    // removed by storageUid. Both uid and storageUid must be non-null.
                    FsManager.delete(viewTypeTableName,obj.uid!!){
                        log.e("TIME_LINE_FEED",obj.uid + " is delete!!!!")
                        // Restarting with the same view_type, view_btn_num and view_num extras
                        // reruns the read, so the tabs show the list without the deleted card.
                        val reopenIntent = Intent(this, PhotoPageActivity::class.java)
                        reopenIntent.putExtra("view_type", viewType)
                        reopenIntent.putExtra("view_btn_num", viewSelNum)
                        reopenIntent.putExtra("view_num", viewPosition)
                        FsManager.setFirestoreDelete(
                            viewTypeTableName,
                            obj.storageUid!!
                        ){ isDeleted ->
                            log.e(TAG,"delete is $isDeleted")
                            Toast.makeText(this@PhotoPageActivity,"delete is $isDeleted",Toast.LENGTH_SHORT)
                                .show()
                            if (isDeleted) {
                                Toast.makeText(this@PhotoPageActivity,
                                    "삭제되었습니다.", Toast.LENGTH_SHORT
                                ).show()
                            }
                            // The dialog is hidden and the screen restarted whether or not
                            // isDeleted is true.
                            hideProgressDialog()
                            startActivity(reopenIntent)
                            finish()

                        }
                    }
                }
            }
        }
    }


    /**
     * Fragments and titles sit in parallel lists, so a position refers to the same tab in both, in
     * the order addFragment was called.
     */
    private inner class SectionsPagerAdapter(manager: FragmentManager) :
        FragmentPagerAdapter(manager) {
        // creating arraylist to store one fragment and one title
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()
        // returns the fragment at position
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        // returns list size
        override fun getCount(): Int {
            return mFragmentList.size
        }

        // returns the title at position
        fun getItemTitle(position: Int): String {
            return mFragmentTitleList[position]
        }

        // add one fragment and its title in the list
        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        // return specific position title
        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_create, menu)

        // Returning true shows the inflated menu.
        return true
    }

    /**
     * Create opens the dialog for the current tab, or tab 0 before the pager exists. Home closes
     * the screen. Any other item shows a toast with its id.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if(id == R.id.action_create ){
            showCustomDialog(view_pager?.currentItem ?: 0)
        }
        else if(item.itemId== android.R.id.home) {
            finish();
        }
        else {
            Toast.makeText(applicationContext,"item.itemId : " + item.itemId + "/ 2131296315",Toast.LENGTH_SHORT).show()
        }

        // Every item is still passed to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item)
    }
}
