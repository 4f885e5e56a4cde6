/*
 * Loads every document of the "ele8" Firestore collection into Ele8Model objects, keeps only those
 * whose type matches the entry of types at index curNum, and shows them in a one-column
 * RecyclerView. Choosing a type in its dialog sets curNum and reads the collection again. Choosing
 * sub1 or sub2 only relabels that button and redraws the same type-filtered list. The save button
 * builds a new Ele8Model from the three button labels and the text field, then writes it to the
 * same collection.
 */
package com.ralroria.intgviewer

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralroria.bcom.toast
import com.ralroria.firebase.FsManager
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.model.Ele8Model
import com.orhanobut.logger.log
import com.page.adapter.Ele8ListRecyclerviewAdapter
import com.page.view.viewpager.AbsMainPagerFragment
import com.page.view.viewpager.BasePagerAdapter

class Add8ElementPage : AppCompatActivity() {

    lateinit var fragment: AbsMainPagerFragment
    private var tabLayout: TabLayout? = null
    /**
     * curNum indexes this array for both the dialog and the filter, so order matters: picking the
     * third entry sets curNum to 2 and shows only models whose type equals types[2].
     */
    private val types = arrayOf("목양체질", "목음체질", "토양체질", "토음체질", "금양체질", "금음체질", "수양체질", "수음체질")
    private val subs1 = arrayOf( "과일", "광물", "근채류(뿌리채소)", "기호식품",
        "동물성단백질", "식물성단백질", "약재류", "오일", "음료", "주류",
        "채소(잎/줄기)", "탄수화물(곡류)", "해조류", "허브 및 양념류" , "활동")
    /**
     * Whichever label is chosen here is later saved verbatim as item.sub2.
     */
    private val subs2 = arrayOf("○○", "○", "△", "X", "XX")
    var type = "목양체질"
    var ele8Models: ArrayList<Ele8Model>? = null
    /**
     * Raw snapshots are kept in the same order as the models built from them.
     */
    var eledataSnapshot: List<DocumentSnapshot>? = null
    private var adapter: BasePagerAdapter<AbsMainPagerFragment>? = null
    /**
     * Starts at 0 to agree with the default value of type, types[0].
     */
    private var curNum = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add8_element_page)

        findViewById<Button>(R.id.save_btn).setOnClickListener { saveItem() }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        getData()
    }

    fun getData() {
        // Each successful read replaces the whole cached list, so the view reflects the collection
        // as of the latest read.
        FsManager.read("ele8", OnSuccessListener<QuerySnapshot> {
            eledataSnapshot = it?.documents
            ele8Models = arrayListOf()

            // The !! operators throw if the snapshot is null or a document cannot be mapped to
            // Ele8Model.
            it!!.documents.forEach { documentSnapshot ->
                ele8Models!!.add(documentSnapshot.toObject(Ele8Model::class.java)!!)
            }
            // Rendering happens only after the list is filled, because onAppsList dereferences
            // ele8Models.
            onAppsList()

        })

    }

    fun click(v:View){
        when(v.id){
            R.id.sub1_btn->{
                // Passing -1 preselects no item; the chosen label becomes the button text that
                // saveItem reads as sub1.
                AlertDialog.Builder(this).setSingleChoiceItems(subs1,-1, DialogInterface.OnClickListener{ dialog: DialogInterface, which: Int ->
                    val button = findViewById<Button>(R.id.sub1_btn)
                    button.text = subs1[which]
                    dialog.dismiss()
                    onAppsList()
                }).show()
            }
            R.id.sub2_btn->{
                AlertDialog.Builder(this).setSingleChoiceItems(subs2,-1, DialogInterface.OnClickListener{ dialog: DialogInterface, which: Int ->
                    val button = findViewById<Button>(R.id.sub2_btn)
                    button.text = subs2[which]
                    dialog.dismiss()
                    onAppsList()
                }).show()
            }

            R.id.type_btn->{
                AlertDialog.Builder(this)
                    .setSingleChoiceItems(types, -1, { dialog: DialogInterface, which: Int ->
                        curNum = which
                        val button = findViewById<Button>(R.id.type_btn)
                        button.text = types[which]
                        dialog.dismiss()
                        getData()
                    }).show()
            }
        }
    }

    private fun saveItem() {

        // Each field comes from a button label, so if the user never picked one, the button's
        // initial text is what gets saved.
        var item = Ele8Model()
        var button = findViewById<Button>(R.id.type_btn)
        item.type = button.text.toString()
        var button2 = findViewById<Button>(R.id.sub1_btn)
        item.sub1 = button2.text.toString()
        var button3 = findViewById<Button>(R.id.sub2_btn)
        item.sub2 = button3.text.toString()
        var stext = findViewById<EditText>(R.id.sub3_txt)
        // sub3 is the only field checked; blank input shows a toast and nothing is written.
        if(stext.text.isNullOrBlank()) {
            toast(this,"음식/체질을 넣어주세요.")
            return
        } else {
            item.sub3 = stext.text.toString()
        }

        // The toast appears only once the write reports success.
        FsManager.write("ele8", item, OnSuccessListener<Boolean> {
            toast(
                this,
                "AdminActivity : write : " + item.toString()
            )
        })
    }

    private fun onAppsList() {
        // Any exception, such as ele8Models still being null before the first read finishes, is
        // ignored and leaves the list as it was.
        try {
            // A list of zero or one model skips sorting. The filter keeps this sorted order.
            if(ele8Models!!.size>1){
                ele8Models!!.sortBy { model -> model.type }
            }
            log.e("types[curNum] : "+types[curNum])
            var list = ele8Models!!.filter { model -> model.type == types[curNum] }
            (findViewById<RecyclerView>(R.id.rv_main)).adapter = Ele8ListRecyclerviewAdapter(list) {
                it.type
            }
            findViewById<RecyclerView>(R.id.rv_main).layoutManager = GridLayoutManager(this, 1)
        } catch (e: Exception) {

        }
    }

}
