/*
 * Shows a fixed-portrait page with two buttons that behave identically: each opens AdminActivity
 * and then finishes this activity, so back navigation skips this page.
 */
package com.ralroria.intgviewer

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_add_element_page.*

class Element8Activity : AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setContentView(R.layout.activity_add_element_page)
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    // finish() runs right after startActivity, so this screen does not stay under AdminActivity.
    button.setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        startActivity(Intent(this@Element8Activity, AdminActivity::class.java))
        finish()
      }
    })
    // Same action as the first button.
    button2.setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        startActivity(Intent(this@Element8Activity, AdminActivity::class.java))
        finish()
      }
    })
  }
}
