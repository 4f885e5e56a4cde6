/*
 * Shows one page's title, HTML description and two images. onCreate indexes the loaded
 * PageMananer.info_data entries by id, picks the one whose space-stripped id matches the inherited
 * viewType, then fills the views. The menu's home item closes the activity; any other item toasts
 * its title.
 */
package com.page.view.activity

import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.ralroria.bcom.setGlide
import com.ralroria.intgviewer.BaseActivity
import com.ralroria.intgviewer.R
import com.model.PageModel
import com.orhanobut.logger.log
import com.page.PageMananer

class InfoPageActivity : BaseActivity() {

    var pageModelMap : HashMap<String , PageModel>? = hashMapOf()
    // 顯示資料
    var pageModel : PageModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)

        // This must follow setContentView, because it ends in initComponent, which looks up views
        // in that layout.
        initFirestoreData()

    }

    private fun initComponent() {
        val titleView = findViewById<TextView>(R.id.channel)
        val descView = findViewById<TextView>(com.ralroria.bcom.R.id.title)
        val cover = findViewById<ImageView>(R.id.iv_schedule)
        val collapse_image = findViewById<ImageView>(R.id.collapse_image)

        log.e("pageModel : $pageModel")

        // Precondition: an entry matching viewType must exist, since pageModel is dereferenced
        // with !! throughout.
        if (pageModel!!.title.isNullOrBlank()) {
            titleView.visibility = View.GONE
        } else {
            titleView.text = pageModel!!.title
        }

        if (pageModel!!.desc.isNullOrBlank()) {
            descView.visibility = View.GONE
        } else {
            // desc is parsed as HTML, so its markup renders as styled text.
            descView.text = Html.fromHtml(pageModel!!.desc)
        }

        // A missing subImg or img leaves its image empty.
        setGlide(this@InfoPageActivity, collapse_image, pageModel!!.subImg)
        setGlide(this@InfoPageActivity, cover, pageModel!!.img)

    }

    private fun initFirestoreData() {

        pageModelMap = HashMap<String, PageModel>()

            val documentSnapshots = PageMananer.info_data

        log.e("documentSnapshots!!.size.toString() : ${documentSnapshots!!.size.toString()}")
            // Index the page models by their id with all spaces removed
            for (snapshot in documentSnapshots) {
                val imgModel = snapshot.toObject(PageModel::class.java)
                log.e("imgModel : $imgModel")
                // For example, id " ab c " becomes key "abc"; a later entry with the same key
                // replaces the earlier one.
                pageModelMap?.put(imgModel?.id!!.trim().replace(" ", ""), imgModel)
            }
            log.e("viewType : ${viewType.toString()}")
            // viewType is normalised the same way, so "ab c" selects the page keyed "abc".
            pageModel = pageModelMap?.get(viewType.trim().replace(" ", ""))

            initComponent()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_basic, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) finish()
        else Toast.makeText(applicationContext, item.title, Toast.LENGTH_SHORT).show()

        // Home still reaches the superclass handler after finish().
        return super.onOptionsItemSelected(item)
    }
}
