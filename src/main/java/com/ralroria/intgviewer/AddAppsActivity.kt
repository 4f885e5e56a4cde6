/*
 * One button press copies five text fields into a PageModel and writes it to FsManager.APPS.
 * FsManager.common is set to true just before the write and reset only in the write's success
 * callback, so the flag covers the whole write.
 */
package com.ralroria.intgviewer

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.ralroria.bcom.toast
import com.ralroria.firebase.FsManager
import com.google.android.gms.tasks.OnSuccessListener
import com.model.PageModel

class AddAppsActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_apps)

        findViewById<Button>(R.id.app_done).setOnClickListener { initLayout() }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun initLayout() {
        var item = PageModel()
        // Fields are copied as typed with no blank check, so empty strings are written as they
        // are.
        item.title = findViewById<EditText>(R.id.app_name).text.toString()
        item.img = findViewById<EditText>(R.id.app_img).text.toString()
        item.desc = findViewById<EditText>(R.id.app_desc).text.toString()
        item.id = findViewById<EditText>(R.id.app_id).text.toString()
        item.type = findViewById<EditText>(R.id.app_type).text.toString()


        // If the write never succeeds, the reset at the end of the callback does not run and the
        // flag stays true.
        FsManager.common = true
        FsManager.write(FsManager.APPS, item, OnSuccessListener<Boolean> {
            toast(
                this,
                "AdminActivity : write : " + item.toString()
            )
            FsManager.common = false
        })
    }

}
