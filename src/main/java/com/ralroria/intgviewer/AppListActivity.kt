/*
 * Shows a single-column list of app entries read from the FsManager APPS collection, sorted by
 * title and filtered by the category picked in a radio group. Each category change re-reads the
 * whole collection, and onAppsList rebuilds the adapter from the result, keeping only entries
 * whose type equals the current type field. A tap asks for confirmation and then opens
 * MainActivity for that entry. A long press asks for confirmation, deletes the document and drops
 * it from the shown list.
 */
package com.ralroria.intgviewer

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MenuItem
import android.widget.RadioGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager

import com.ralroria.bcom.Utils
import com.ralroria.bcom.setCenterCropGlide
import com.ralroria.firebase.FsManager
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot
import com.model.PageModel
import com.orhanobut.logger.log
import com.page.adapter.AppListRecyclerviewAdapter

import kotlinx.android.synthetic.main.activity_app_list.*

class AppListActivity : AppCompatActivity() {

  // Current category filter, read by onAppsList when a result arrives rather than when the button
  // changes; "ALL" disables filtering.
  var type = "ALL"
  // Radio ids other than r_btn0 to r_btn3 all fall through to "COMMUNITY", and every change
  // triggers a fresh read instead of filtering the last result.
  private var radioGroupButtonChangeListener: RadioGroup.OnCheckedChangeListener = object : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(radioGroup: RadioGroup, i: Int) {
      type = when (i) {
        R.id.r_btn0 -> "ALL"
        R.id.r_btn1 -> "GAME"
        R.id.r_btn2 -> "SEARCH"
        R.id.r_btn3 -> "NEWS"
        else -> "COMMUNITY"
      }
      log.e("radioGroupButtonChangeListener : " + i)
      FsManager.read(FsManager.APPS, object : OnSuccessListener<QuerySnapshot>{
        override fun onSuccess(snapshot: QuerySnapshot?) { onAppsList(snapshot) }
      })
    }
  }
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_app_list)
    setCenterCropGlide(this, applist_iv, R.drawable.defaultimg)
    // FsManager.common is set to true only before this first read; onAppsList sets it back to
    // false, and the radio-triggered reads leave it unchanged.
    FsManager.common = true
    FsManager.read(FsManager.APPS, object : OnSuccessListener<QuerySnapshot>{
      override fun onSuccess(snapshot: QuerySnapshot?) { onAppsList(snapshot) }
    })
    radioGroup.setOnCheckedChangeListener(radioGroupButtonChangeListener)
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
  }

  internal fun onAppsList(it: QuerySnapshot?) {
    FsManager.common = false
    val pageModels = ArrayList<PageModel>()
    // A null snapshot throws here, as does any document that maps to null on the next line.
    val docs = it!!.documents
    for (dc in docs) { pageModels.add(dc.toObject(PageModel::class.java)!!) }
    // compareValues orders titles ascending and puts null titles first, so a null and "A" sort as
    // null, "A".
    if (pageModels.size > 1) {  pageModels.sortWith(Comparator { o1, o2 -> compareValues(o1.title, o2.title) }) }
    // With "ALL", shownModels is the same list object as pageModels, so the later remove edits the
    // list passed to the adapter.
    var shownModels = pageModels
    // Only the apps of the selected category are shown unless "ALL" is selected
    if (type != "ALL") {
      val tmp = ArrayList<PageModel>()
      for (d in pageModels) { if (d.type == type) tmp.add(d) }
      shownModels = tmp
    }

    // The adapter is replaced on every read, and its callback is dispatched on the argument's type
    // field, "click" or "long_click".
    rv_main.adapter = AppListRecyclerviewAdapter(shownModels) {
      when(it.type) {
        "click" -> {
          Utils.simpleOkCancelDialog(this, "뷰어실", "앱을 실행하시겠습니까?", { result ->
            if(result) {
              // The entry id is passed as "table_name" for MainActivity, and finish() removes this
              // list from the back stack.
              startActivity(Intent(this, MainActivity::class.java).apply {
                this.putExtra("table_name", it.id)
                this.putExtra("start_type", "basic")
              })
              finish()
            }
              })
        }
        "long_click" -> {
          Utils.simpleOkCancelDialog(this, "삭제", "삭제하시겠습니까?", { result ->
            if (result) {
              // On success, only the local copy is updated: the item is removed from shownModels
              // and the whole adapter is redrawn, with no re-read.
              FsManager.delete(FsManager.APPS, it.id!!, object : OnSuccessListener<Boolean> {
                override fun onSuccess(b: Boolean?) {
                  Utils.simpleOkDialog(this@AppListActivity, "삭제", "삭제되었습니다.", { })
                  shownModels.remove(it)
                  rv_main.adapter!!.notifyDataSetChanged()
                  log.e("FsManager.delete", b!!.toString())
                }
              })
            }
              })
        }
      }
    }
    // A grid with a span count of 1 lays the entries out as one column.
    rv_main.layoutManager = GridLayoutManager(this, 1)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      // The toolbar home button closes the screen and reports the event as handled.
      android.R.id.home -> { finish(); true }
      else -> super.onOptionsItemSelected(item)
    }
  }
}
