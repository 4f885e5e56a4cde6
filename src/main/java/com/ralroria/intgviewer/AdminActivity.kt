/*
 * Builds a page record from an admin form and passes it to FsManager.write under
 * FsManager.MAIN_PAGER. onCreate binds the views, registers the radio listener and wires the done
 * button to initLayout. The listener keeps the shared type field current, and initLayout reads it
 * together with the text inputs when the button is clicked. On success the result is logged and
 * shown in toasts.
 */
package com.ralroria.intgviewer

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import com.ralroria.bcom.toast
import com.ralroria.firebase.FsManager
import com.google.android.gms.tasks.OnSuccessListener
import com.model.PageModel
import com.orhanobut.logger.log

class AdminActivity : AppCompatActivity() {

    /**
     * Lateinit and assigned in onCreate, so reading one before findViewById has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var r_btn1: RadioButton
    lateinit var r_btn2: RadioButton
    lateinit var r_btn3: RadioButton
    lateinit var r_btn4: RadioButton
    lateinit var r_btn5: RadioButton
    lateinit var r_btn6: RadioButton
    lateinit var r_btn7: RadioButton
    lateinit var r_btn8: RadioButton

    lateinit var radioGroup: RadioGroup
    /**
     * Set by radioGroupButtonChangeListener; until a button is checked it holds the listener's
     * default type.
     */
    var type: String = "MAIN_WEB_VEW"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin)

        r_btn1 = findViewById<RadioButton>(R.id.r_btn1)
        r_btn2 = findViewById<RadioButton>(R.id.r_btn2)
        r_btn3 = findViewById<RadioButton>(R.id.r_btn3)
        r_btn4 = findViewById<RadioButton>(R.id.r_btn4)
        r_btn5 = findViewById<RadioButton>(R.id.r_btn5)
        r_btn6 = findViewById<RadioButton>(R.id.r_btn6)
        r_btn7 = findViewById<RadioButton>(R.id.r_btn7)
        r_btn8 = findViewById<RadioButton>(R.id.r_btn8)

        radioGroup = findViewById<RadioGroup>(R.id.radioGroup)
        // The listener is a property initialized at construction, before onCreate runs, so it is
        // non-null here even though it is declared further down.
        radioGroup.setOnCheckedChangeListener(radioGroupButtonChangeListener)

        // Each click builds a fresh PageModel from the current inputs and issues a new write, so
        // repeated clicks write repeatedly.
        findViewById<Button>(R.id.page_done).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                initLayout()
            }
        })


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // Maps the checked radio button to the page type that gets written
    private val radioGroupButtonChangeListener = RadioGroup.OnCheckedChangeListener { radioGroup, i ->
        this.type = when (i) {
            // The page type comes from the checked button's view id. For example, checking r_btn3
            // sets type to "TIME_LINE", and any unlisted id falls back to "MAIN_WEB_VEW".
            R.id.r_btn1 -> "MAIN_WEB_VEW"
            R.id.r_btn2 -> "SEARCH"
            R.id.r_btn3 -> "TIME_LINE"
            R.id.r_btn4 -> "TIME_COMMON_LINE"
            R.id.r_btn5 -> "INFO"
            R.id.r_btn6 -> "YOUTUBE"
            R.id.r_btn7 -> "PHOTO"
            R.id.r_btn8 -> "WEBVIEW"
            else -> "MAIN_WEB_VEW"
        }
    }

    private fun initLayout() {
        val pageModel: PageModel = PageModel()

        pageModel.type = type

        // Inputs are copied as typed with no validation, so an empty field yields an empty string.
        pageModel.no = findViewById<EditText>(R.id.page_no).text.toString()
        pageModel.title = findViewById<EditText>(R.id.page_title).text.toString()
        pageModel.search_pageurl = findViewById<EditText>(R.id.page_search).text.toString()
        pageModel.pageurl = findViewById<EditText>(R.id.page_url).text.toString()
        pageModel.img = findViewById<EditText>(R.id.page_img).text.toString()
        pageModel.subImg = findViewById<EditText>(R.id.page_subimg).text.toString()

        // Each subpage gets a new map holding only a "name" key. The casts below rely on these
        // being the HashMap instances just assigned.
        pageModel.subpage1 = HashMap<String, String>()
        pageModel.subpage2 = HashMap<String, String>()
        pageModel.subpage3 = HashMap<String, String>()

        (pageModel.subpage1 as HashMap<String, String>).put("name", findViewById<EditText>(R.id.page_subpage1).text.toString())
        (pageModel.subpage2 as HashMap<String, String>).put("name", findViewById<EditText>(R.id.page_subpage2).text.toString())
        (pageModel.subpage3 as HashMap<String, String>).put("name", findViewById<EditText>(R.id.page_subpage3).text.toString())

        // Only a success listener is passed. Its nullable Boolean is interpolated directly, so a
        // null result shows as "null" in the log and the toast, followed by a second toast of
        // pageModel.toString().
        FsManager.write(FsManager.MAIN_PAGER, pageModel, object : OnSuccessListener<Boolean> {
            override fun onSuccess(b: Boolean?) {
                log.e("AdminActivity : write : $b")
                toast(this@AdminActivity, "AdminActivity : write : $b")

                toast(
                    this@AdminActivity,
                    "AdminActivity : write : " + pageModel.toString()
                )
            }
        })
    }

}
