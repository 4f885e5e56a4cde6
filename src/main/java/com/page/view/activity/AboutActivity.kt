package com.page.view.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ralroria.intgviewer.R

/** The app's name and version. */
class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        val info = packageManager.getPackageInfo(packageName, 0)
        findViewById<TextView>(R.id.about_name).text = getString(R.string.app_name)
        findViewById<TextView>(R.id.about_version).text = "${info.versionName} (${info.versionCode})"
    }
}
