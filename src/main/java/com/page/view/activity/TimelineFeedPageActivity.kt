/*
 * Shows a feed of timeline posts read from the collection named by viewTypeTableName, and lets the
 * signed-in user create, delete and star posts. onCreate first checks that a user is signed in and
 * may set FsManager.common from the current page type. initData then reads the collection, and
 * initComponent binds a fresh adapter over timeLineCardModels. Every successful delete, star or
 * submit calls initData again, so the list is rebuilt from the server rather than patched in
 * place. The post dialog shares mBitmap and iv_post with onActivityResult, which fills them after
 * the gallery pick that the dialog launches.
 */
package com.page.view.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralroria.bcom.Utils
import com.ralroria.bcom.setCircleGlide
import com.ralroria.bcom.setGlide
import com.ralroria.bcom.simpleOkCancelDialog
import com.ralroria.firebase.FsManager
import com.ralroria.intgviewer.BaseActivity
import com.ralroria.intgviewer.R
import com.ralroria.sknmethodist.manager.firebase.AuthManager
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.orhanobut.logger.log
import com.page.MAIN_MENU_PAGE
import com.page.PageMananer
import com.page.adapter.AdapterTimeLineFeedCard
import com.page.model.CardTimeLineModel

/**
 * Acts as the click listener handed to the adapter, so clicks on card views arrive in onClick and
 * are told apart by view id.
 */
class TimelineFeedPageActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set by onActivityResult from the picked image and reset to null each time the dialog opens.
     * Submit only tests it for null, because the uploaded bytes are read back from iv_post.
     */
    var mBitmap: Bitmap? = null
    /**
     * Reassigned to the current dialog's preview view in showCustomDialog. It must be assigned
     * before onActivityResult reads it, because a lateinit read before assignment throws.
     */
    lateinit var iv_post: ImageView

    var recyclerView: RecyclerView? = null


    /**
     * Positions in this list match the adapter's positions, and onClick looks cards up by the
     * position stored in view tags. initData replaces the reference, so the adapter has to be
     * rebuilt after each read.
     */
    private var timeLineCardModels: ArrayList<CardTimeLineModel> = ArrayList()


    companion object {
        // Matched in onActivityResult to recognise the gallery pick started by pickFromGallery.
        private var GALLERY_REQUEST_CODE = 9009
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timeline_feed)

        // Without a signed-in user the page shows a login prompt and finishes whether or not the
        // user accepts. Returning here skips all loading, so nothing below runs without a user.
        if (AuthManager.firebaseUser == null) {
            val title = getString(R.string.notice_login)
            val msg = getString(R.string.notice_doing_login)
            simpleOkCancelDialog(this, title, msg) {
                if (it)
                    setLogin()
                finish()
            }
            return
        }



        log.e("MAIN_MENU_PAGE.TIME_COMMON_LINE.toString() : ${ MAIN_MENU_PAGE.TIME_COMMON_LINE.toString()}")
        log.e("PageMananer.curPageModel!!.type  : ${ PageMananer.curPageModel!!.type}")
        log.e("PageMananer.curPageModel!!.type === MAIN_MENU_PAGE.TIME_COMMON_LINE.toString() : ${ PageMananer.curPageModel!!.type == MAIN_MENU_PAGE.TIME_COMMON_LINE.toString() }")


        // Only the common timeline page type sets FsManager.common to true; other types leave its
        // current value. curPageModel must be non-null here, because the !! throws otherwise.
        if (PageMananer.curPageModel!!.type == MAIN_MENU_PAGE.TIME_COMMON_LINE.toString()) {
            FsManager.common = true

            log.e("FsManager.common  : ${ FsManager.common}")
        }


        // initData finishes in a callback, so the toolbar and FAB are set up before the list
        // arrives.
        initData()

        initToolbar()
        initComponentFab()
    }


    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(com.ralroria.bcom.R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        // The title comes from viewType, while the sub-title view is cleared and hidden.
        supportActionBar!!.setTitle(viewType)
        findViewById<TextView>(R.id.top_sub_title_tv).text = ""

        findViewById<TextView>(R.id.top_sub_title_tv).visibility = View.GONE

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }


    fun initData() {
        // Reads the collection and converts each document to CardTimeLineModel, copying the
        // document id into uid. The list ends ordered by timeStamp ascending; for example,
        // timestamps 30, 10, 20 end as 10, 20, 30.
        FsManager.read(viewTypeTableName, OnSuccessListener { s ->
            val list = s.documents
            timeLineCardModels = ArrayList()
            for (snapshot in list) {
                val obj = snapshot.toObject(CardTimeLineModel::class.java)
                obj?.uid = snapshot.id

                timeLineCardModels.add(obj!!)

                // A single element needs no sorting, and sorting after each add keeps the list
                // ascending.
                if (timeLineCardModels.size > 1)
                    timeLineCardModels.sortBy { it.timeStamp }
            }
            // Called only after the read succeeds, so the adapter always gets the newly assigned
            // list.
            initComponent()
        })
    }

    private fun initComponent() {
        recyclerView = findViewById<RecyclerView>(R.id.time_line_rv)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        // Passing this as the listener sends card clicks back to onClick.
        recyclerView?.adapter = AdapterTimeLineFeedCard(this, timeLineCardModels, this)
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_create, menu)
        return true
    }

    /**
     * Create opens the same dialog as the FAB, the up arrow closes the page, and any other id only
     * shows a toast. Every case still returns the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_create) {
            showCustomDialog()
        } else if (item.itemId == android.R.id.home) {
            finish()
        } else {
            Toast.makeText(applicationContext, "item.itemId : " + item.itemId + "/ 2131296315", Toast.LENGTH_SHORT).show()
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.time_line_feed_card_delete_iv -> {
                showProgressDialog()
                // The card's position is carried in the view's plain tag as an Int and indexes
                // timeLineCardModels.
                val cardModel = timeLineCardModels[v.tag as Int]
                val uid = cardModel.userUid
                val currentUid = AuthManager.firebaseAuth?.currentUser?.uid

                // Only the post's author or a SYSTEM_LEVEL user may delete. Anyone else gets the
                // progress dialog hidden and no request is sent.
                if (uid != currentUid && AuthManager.USER_LEVEL.SYSTEM_LEVEL != AuthManager.level) {
                    log.e("TIME_LINE_FEED", "you don't delete the post. need permission! ")
                    hideProgressDialog()
                    return
                }

                // The document is deleted first, using its id in uid. The stored image is removed
                // afterwards, and only when storageUid is set.
                FsManager.delete(viewTypeTableName, cardModel.uid!!, OnSuccessListener { result ->

                    // posts without an uploaded image have nothing to remove from storage
                    if (cardModel.storageUid == null || cardModel.storageUid!!.isBlank()) {
                        log.e("TIME_LINE_FEED", "${cardModel.uid} is delete!!!!")
                        initData();
                        hideProgressDialog()
                        return@OnSuccessListener
                    }

                    // The refresh below does not wait for this storage removal to finish.
                    FsManager.setFirestoreDelete(viewTypeTableName, cardModel.storageUid!!, OnSuccessListener { resultFiles ->
                        // filesDeleteSuccess...
                    })

                    log.e("TIME_LINE_FEED", "${cardModel.uid} is delete!!!!")
                    initData();
                    hideProgressDialog()
                })
                // Runs as soon as the delete is requested, before its result comes back.
                log.e("TIME_LINE_FEED", cardModel.toString())
                return
            }


            R.id.time_line_feed_card_content_iv -> try {
                // The image path is stored under the view's own id as a tag key. Any failure while
                // reading it or opening the zoom dialog is logged and swallowed.
                val imgPath = v.getTag(R.id.time_line_feed_card_content_iv).toString()
                log.e("TIME_LINE_FEED", "v : imgPath > $imgPath")
                Utils.simpleOpenPhotoZoomDialog(this, imgPath)
                return
            } catch (e: Exception) {
                log.e("TIME_LINE_FEED", "v : time_line_feed_card_content_iv > is not working!")
                return
            }


            R.id.star_btn -> {
                // Unlike the delete icon, the star button keeps its position under its own id as a
                // tag key. The stars map from user uid to Boolean is edited in place and sent
                // whole.
                val cardTimeLineModel = timeLineCardModels[v.getTag(R.id.star_btn) as Int]
                val map = HashMap<String, Any>()
                val stars = cardTimeLineModel.stars as HashMap<String, Boolean>

                log.e("OnSuccessListener AuthManager.firebaseUser!!.uid : ${AuthManager.firebaseUser!!.uid}")
                // A true entry becomes false, and an absent or false entry becomes true. Entries
                // are set to false rather than removed.
                if (stars.get(AuthManager.firebaseUser!!.uid) != null && stars.get(AuthManager.firebaseUser!!.uid) != false) {
                    stars.put(AuthManager.firebaseUser!!.uid, false)
                } else {
                    stars.put(AuthManager.firebaseUser!!.uid, true)
                }

                // For example, with starCount 4 and no entry for the user, true and 5 are sent. A
                // second press after the refresh sends false and 4.
                map["stars"] = stars
                map["uid"] = cardTimeLineModel.uid!!
                // A star adds one to the count and taking it back removes one.
                map["starCount"] = cardTimeLineModel.starCount + if (stars[AuthManager.firebaseUser!!.uid] == true) 1 else -1

                // The list is reloaded only after the change succeeds.
                FsManager.modify(viewTypeTableName, map, OnSuccessListener { bool ->
                    log.e("OnSuccessListener bool : $bool")
                    initData()
                    hideProgressDialog()
                })
            }


            else -> {
            }
        }
    }

    private fun initComponentFab() {
        val fabAdd = findViewById<FloatingActionButton>(R.id.time_line_fab_add)

        // The FAB and the Create menu item open the same dialog.
        fabAdd.setOnClickListener { showCustomDialog() }
    }


    /**
     * Shows the full-screen dialog for writing a new timeline post.
     */
    private fun showCustomDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_add_post)
        dialog.setCancelable(true)

        // The window's own attributes are copied and widened to fill the screen. They are applied
        // at the end of the method, after show().
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT

        // A missing photoUrl stays null.
        val imgUrl = AuthManager.firebaseAuth?.currentUser?.photoUrl?.toString()
        // Each dialog starts without a picked image.
        mBitmap = null
        val strDisplayName = AuthManager.firebaseAuth?.currentUser?.displayName ?: ""
        // Requires a signed-in user, since a null uid throws here.
        val strUid = AuthManager.firebaseAuth?.currentUser?.uid!!

        val iv_user_photo = dialog.findViewById<ImageView>(R.id.iv_user_photo)
        val tv_user_name = dialog.findViewById<TextView>(R.id.tv_user_name)
        val et_title = dialog.findViewById<EditText>(R.id.et_title)
        val et_post = dialog.findViewById<EditText>(R.id.et_post)
        // Kept in the field so onActivityResult can load the picked image into this dialog's
        // preview.
        iv_post = dialog.findViewById<ImageView>(R.id.iv_post)

        setCircleGlide(this, iv_user_photo, imgUrl)
        tv_user_name.text = strDisplayName
        val bt_submit = dialog.findViewById<AppCompatButton>(R.id.bt_submit)

        // Submit is enabled only while the post body has some non-whitespace text; the title is
        // not checked.
        et_post.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (charSequence.toString().trim { it <= ' ' }.isNotEmpty()) {
                    bt_submit.isEnabled = true
                } else {
                    bt_submit.isEnabled = false
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        // The timestamp is fixed when the dialog opens, not at submit, so a post carries its
        // dialog's opening time. The storage id is the user uid, an underscore, then that
        // timestamp.
        var timeStamp = Utils.getTimeStamp()
        val strStorageUid = AuthManager.firebaseAuth?.currentUser?.uid + "_" + timeStamp
        bt_submit.setOnClickListener {
            showProgressDialog()

            // setUploadImageStorage...
            if (mBitmap != null) {
                // The bytes are taken from what iv_post currently shows, not from mBitmap.
                val imageBytes = Utils.getBitmapToImageView(iv_post)
                // The image is uploaded first. The post is written only from the upload's success
                // callback, with the returned uri as content_img.
                FsManager.setFirestoreUpload(viewTypeTableName, strStorageUid, imageBytes, OnSuccessListener { uri ->
                    log.e("setUploadImageSendUserStorage", "onSuccess: uri= " + uri.toString())
                    val cardModel = CardTimeLineModel()
                    cardModel.title = et_title.text.toString()
                    cardModel.comments = "0"
                    cardModel.likes = "0"
                    cardModel.starCount = 0
                    cardModel.userName = strDisplayName
                    cardModel.userUid = strUid
                    cardModel.content_img = uri.toString()
                    cardModel.userImage = imgUrl
                    cardModel.desc = et_post.text.toString()
                    cardModel.storageUid = strStorageUid
                    cardModel.timeStamp = timeStamp
                    FsManager.write(viewTypeTableName, cardModel, OnSuccessListener { bool ->
                        if (bool!!) {
                            Toast.makeText(applicationContext, "Post Submitted", Toast.LENGTH_SHORT).show()
                            dialog.dismiss()
                            hideProgressDialog()
                            initData()
                        }
                    })
                })
            } else {
                // Without an image, content_img is empty and storageUid is left unset, which makes
                // delete skip the storage removal.
                val cardModel = CardTimeLineModel()
                cardModel.title = et_title.text.toString()
                cardModel.comments = "0"
                cardModel.likes = "0"
                cardModel.starCount = 0
                cardModel.userName = strDisplayName
                cardModel.userUid = strUid
                cardModel.content_img = ""
                cardModel.userImage = imgUrl
                cardModel.desc = et_post.text.toString()
                cardModel.timeStamp = timeStamp
                FsManager.write(viewTypeTableName, cardModel, OnSuccessListener { bool ->
                    if (bool!!) {
                        Toast.makeText(applicationContext, "Post Submitted", Toast.LENGTH_SHORT).show()
                        dialog.dismiss()
                        hideProgressDialog()
                        initData()
                    }
                })
            }
        }


        val bt_photo = dialog.findViewById<ImageButton>(R.id.bt_photo)
        bt_photo.setOnClickListener {
            // The picked image arrives later in onActivityResult.
            pickFromGallery()
            Toast.makeText(applicationContext, "Post Photo Clicked", Toast.LENGTH_SHORT).show()
        }

        val bt_link = dialog.findViewById<ImageButton>(R.id.bt_link)
        // The link, file and setting buttons only show a toast.
        bt_link.setOnClickListener { Toast.makeText(applicationContext, "Post Link Clicked", Toast.LENGTH_SHORT).show() }

        val bt_file = dialog.findViewById<ImageButton>(R.id.bt_file)
        bt_file.setOnClickListener { Toast.makeText(applicationContext, "Post File Clicked", Toast.LENGTH_SHORT).show() }

        val bt_setting = dialog.findViewById<ImageButton>(R.id.bt_setting)
        bt_setting.setOnClickListener { Toast.makeText(applicationContext, "Post Setting Clicked", Toast.LENGTH_SHORT).show() }
        dialog.show()
        dialog.window!!.attributes = lp
    }

    private fun pickFromGallery() {
        //Create an Intent with action as ACTION_PICK
        val intent = Intent(Intent.ACTION_PICK)
        // Sets the type as image/*. This ensures only components of type image are selected
        intent.type = "image/*"
        //We pass an extra array with the accepted mime types. This will ensure only components with these MIME types as targeted.
        val mimeTypes = arrayOf("image/jpeg", "image/png")
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        // Launching the Intent
        startActivityForResult(intent, GALLERY_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result code is RESULT_OK only if the user selects an Image
        if (resultCode == Activity.RESULT_OK)
            // Any other request code, or a pick that did not return RESULT_OK, is ignored.
            when (requestCode) {
                GALLERY_REQUEST_CODE -> {
                    //data.getData returns the content URI for the selected Image
                    val selectedImage = data!!.data
                    try {
                        // If reading fails, mBitmap and the preview keep the dialog's earlier pick,
                        // if any; a null mBitmap sends submit down the no-image path.
                        mBitmap = Utils.getBitmapFromUri(applicationContext, selectedImage)
                    } catch (exception: Exception) {
                        log.e("onActivityResult", "mBitmap " + mBitmap)
                        // No preview, so the post goes as what the dialog shows
                        return
                    }
                    // Glide loads the preview from the uri itself, not from mBitmap, and the
                    // preview is made visible. Submit later reads its bytes from this view.
                    setGlide(applicationContext, iv_post, selectedImage.toString())
                    iv_post.visibility = View.VISIBLE
                }
            }
    }
}
