/*
 * Base screen that other screens extend. It puts each screen into portrait, full-screen immersive
 * mode and copies the current page selection from PageMananer into viewSelNum, viewPosition,
 * viewType and viewTypeTableName. It sends menu entries to their activities, and routes types that
 * need a signed-in user through a confirm dialog to FirebaseLoginActivity. Posting works in
 * stages: showCustomDialog opens the form, its photo button starts a gallery pick,
 * onActivityResult stores the bitmap and previews it in iv_post, and submit uploads the image
 * bytes and then writes a CardTimeLineModel to viewTypeTableName. One lazily created loading
 * dialog is shared by these steps, and subclasses must assign TABLE_NAME and groupNames before the
 * login or submit paths read them.
 */
package com.ralroria.intgviewer

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.ralroria.bcom.Utils
import com.ralroria.bcom.getInteger
import com.ralroria.bcom.setGlide
import com.ralroria.bcom.simpleOkCancelDialog
import com.ralroria.firebase.FsManager
import com.ralroria.firebase.activity.FirebaseLoginActivity
import com.ralroria.sknmethodist.manager.firebase.AuthManager
import com.google.android.gms.tasks.OnSuccessListener
import com.model.PageModel
import com.orhanobut.logger.log
import com.page.MAIN_MENU_PAGE
import com.page.PageMananer
import com.page.model.CardTimeLineModel
import com.page.view.activity.InfoPageActivity
import com.page.view.activity.PhotoPageActivity
import com.page.view.activity.SimpleWebview
import com.page.view.activity.TimelineFeedPageActivity
import com.page.view.activity.YoutubePlaylistPageActivity
import com.page.view.loading.LoadingDialog

open class BaseActivity : AppCompatActivity() {
    companion object {
        /**
         * Request codes passed to startActivityForResult; onActivityResult uses them to tell a
         * gallery pick from a login result.
         */
        val GALLERY_REQUEST_CODE = 9009
        val REQUEST_LOGIN = 1000

    }

    //region variable
    lateinit var TABLE_NAME: String
    lateinit var START_TYPE: String
    /**
     * Built on demand by showProgressDialog and reset to null by hideProgressDialog, so every show
     * after a hide creates a fresh LoadingDialog.
     */
    private var loadingDialog: LoadingDialog? = null
    var viewType: String = ""

    /**
     * Read by the submit handler as groupNames[pageNum]; being lateinit, it must be assigned
     * before a post is submitted or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var groupNames: ArrayList<String>

    /**
     * Non-null only after a gallery image was decoded; submit checks it to decide whether to
     * upload, and showCustomDialog clears it for every new dialog.
     */
    private var mBitmap: Bitmap? = null
    /**
     * Bound each time showCustomDialog runs; the gallery result writes its preview here, so a pick
     * must come from that dialog.
     */
    private lateinit var iv_post: ImageView
    private var mSelectUri: Uri? = null
    private var mRotation = -1
    lateinit var mContext: Context

    /**
     * Both stay -1 when PageMananer has no current page model.
     */
    var viewSelNum = -1
    var viewPosition = -1

    /**
     * Name of the table and storage area used for uploads and writes, derived in setInitPageMode.
     */
    var viewTypeTableName: String = ""

    //endregion



    //region onCreate / override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called from onCreate, so every subclass gets full-screen mode and the page selection
        // before its own setup.
        mContext = this
        setInitPageMode()
    }

    /**
     * Each goto method starts its target screen and finishes this one, so Back does not return
     * here.
     */
    fun gotoEle8() {
        val intent = Intent(this, Add8ElementPage::class.java)
        startActivity(intent)
        finish()
    }
    fun gotoAppList() {
        val intent = Intent(this, AppListActivity::class.java)
        startActivity(intent)
        finish()
    }
    fun gotoAddapp() {
        val intent = Intent(this, AddAppsActivity::class.java)
        startActivity(intent)
        finish()
    }
    fun gotoPay(){
        val intent = Intent(this, PaymentActivity::class.java)
        startActivity(intent)
        finish()
    }
    fun gotoAdmin(){
        val intent = Intent(this, AdminActivity::class.java)
        startActivity(intent)
        finish()
    }
    fun setInitPageMode() {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val decor = window.decorView
        // Sticky immersive mode hides the status and navigation bars; a swipe shows them briefly
        // and they hide again on their own.
        decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN

        // Without a current page model, the selection fields keep their defaults (-1 and empty
        // strings).
        if (PageMananer.curPageModel != null) {
            viewSelNum = PageMananer.curPageModel!!.subclickNum  // Which Click Button?? ( Top Horizantal Button Click)
            viewPosition = PageMananer.curPageModel!!.no!!.toInt()  // Which Page
            try {
                // Fails if subpages is null, viewSelNum is outside the list, or the entry has no
                // "name"; the catch then leaves viewType unchanged ("" by default).
                viewType = PageMananer.curPageModel!!.subpages!![viewSelNum]["name"]!!
            } catch (e: Exception) {
                e.toString()
            }
            // Spaces are removed and the button index appended, e.g. viewType " Photo Album " with
            // viewSelNum 2 gives "PhotoAlbum_2".
            viewTypeTableName = viewType.trim().replace(" ", "") + "_" + viewSelNum.toString()
        }
    }
    //endregion


    //region progress dialog
    fun showProgressDialog() {
        try {
            // Reuses the existing dialog if one is already shown instead of stacking a second one.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(this)
            }
            loadingDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideProgressDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog!!.dismiss()
            }
            // Cleared even when no dialog existed, so the next showProgressDialog always builds a
            // new instance.
            loadingDialog = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    //endregion


    //region logout Page
    fun setLogoutAndIn() {
        // Opens the login screen in log-out mode; its answer returns to onActivityResult under
        // REQUEST_LOGIN. TABLE_NAME must already be set.
        val i = Intent(this, FirebaseLoginActivity::class.java)
        i.putExtra("log_out", true)
        i.putExtra("default_web_client_id", getString(R.string.default_web_client_id))
        i.putExtra("table_name", TABLE_NAME)
        startActivityForResult(i, REQUEST_LOGIN)
    }

    //endregion


    //region Login Page
    fun setLogin() {
        val i = Intent(this, FirebaseLoginActivity::class.java)
        i.putExtra("log_out", false)
        // The login image is only sent when a config model is loaded; a null URL is sent as an
        // empty string.
        if (PageMananer.configModel != null) i.putExtra("log_img", PageMananer.configModel!!.app_login_img_url ?: "")
        i.putExtra("default_web_client_id", getString(R.string.default_web_client_id))
        i.putExtra("table_name", TABLE_NAME)
        startActivityForResult(i, REQUEST_LOGIN)
    }
    //endregion


    //region setStartSubMenuWithType -> 각 Activity 로 Goto
    fun setStartSubMenuWithType(model: PageModel) {
        val intent = Intent()
        val type = model.type
        // Photo and both timeline types require a signed-in user; otherwise a confirm dialog is
        // shown and nothing is opened.
        if (type == MAIN_MENU_PAGE.PHOTO.toString() || type == MAIN_MENU_PAGE.TIME_COMMON_LINE.toString() ||
            type == MAIN_MENU_PAGE.TIME_LINE.toString()) {
            if (AuthManager.firebaseUser == null) {
                val msg = getString(R.string.notice_login)
                val sub_msg = getString(R.string.notice_doing_login)
                // The callback gets true on confirm, which starts the login screen.
                simpleOkCancelDialog(this, msg, sub_msg) {
                    if (it) this.setLogin()
                }
                return
            }
        }
        // Both timeline types open the same feed activity. LOGIN only adds an extra and sets no
        // target class, so the check below opens nothing for it.
        when (model.type) {
            MAIN_MENU_PAGE.MAIN.toString()              -> intent.setClass(this, MainActivity::class.java)
            MAIN_MENU_PAGE.INFO.toString()              -> intent.setClass(this, InfoPageActivity::class.java)
            MAIN_MENU_PAGE.YOUTUBE.toString()           -> intent.setClass(this, YoutubePlaylistPageActivity::class.java)
            MAIN_MENU_PAGE.PHOTO.toString()             -> intent.setClass(this, PhotoPageActivity::class.java)
            MAIN_MENU_PAGE.WEBVIEW.toString()           -> intent.setClass(this, SimpleWebview::class.java)
            MAIN_MENU_PAGE.TIME_COMMON_LINE.toString()  -> intent.setClass(this, TimelineFeedPageActivity::class.java)
            MAIN_MENU_PAGE.TIME_LINE.toString()         -> intent.setClass(this, TimelineFeedPageActivity::class.java)
            MAIN_MENU_PAGE.LOGIN.toString()             -> intent.putExtra("LOGOUT", true)
        }
        // Types without a screen of their own (LOGIN and unlisted ones) open nothing.
        if (intent.component != null) startActivity(intent)
    }
    //endregion


    //region Write Type
    fun showCustomDialog(pageNum: Int) {
        // Posting needs a signed-in user; otherwise only a toast is shown.
        if (AuthManager.firebaseUser == null) {
            Toast.makeText(applicationContext, R.string.notice_login, Toast.LENGTH_SHORT).show()
            return
        }
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_add_post)
        dialog.setCancelable(true)
        val params = WindowManager.LayoutParams()
        // Copies the dialog window's current attributes and widens them to full screen; they are
        // applied after dialog.show() at the end of this method.
        params.copyFrom(dialog.window!!.attributes)
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        val userPhotoUri = AuthManager.firebaseAuth?.currentUser?.photoUrl?.toString()
        // Each dialog starts without a picked image.
        mBitmap = null
        val iv_user_photo = dialog.findViewById<ImageView>(R.id.iv_user_photo)
        val tv_user_name = dialog.findViewById<TextView>(R.id.tv_user_name)
        val et_title = dialog.findViewById<EditText>(R.id.et_title)
        val post = dialog.findViewById<EditText>(R.id.et_post)
        iv_post = dialog.findViewById<ImageView>(R.id.iv_post)
        setGlide(this, iv_user_photo, userPhotoUri)
        tv_user_name.text = AuthManager.firebaseUser!!.displayName
        val button = dialog.findViewById<AppCompatButton>(R.id.bt_submit)
        post.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Submit is enabled only while the post body has characters left after trimming
                // spaces and control characters (anything <= ' ').
                button.isEnabled = s.toString().trim { it <= ' ' }.isNotEmpty()
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // The timestamp is taken once when the dialog opens, so every submit from this dialog
        // reuses the same storageUid ("<uid>_<timestamp>").
        var formatedTime: String = Utils.getTimeStamp()
        // 업로드 된 File 명
        val storageUid = AuthManager.firebaseAuth?.currentUser?.uid + "_" + formatedTime
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The group type comes from the page index with spaces removed, e.g. "Youth Group"
                // becomes "YouthGroup".
                var curGroupType = groupNames[pageNum]
                curGroupType = (curGroupType.trim().replace(" ",""))

                // Progress is shown before the image check; the no-image branch hides it again.
                showProgressDialog()
                if (mBitmap != null) {
                    // The bytes are read from the preview ImageView, not from mBitmap; mBitmap
                    // only marks that a pick succeeded.
                    val imageBytes = Utils.getBitmapToImageView(iv_post)
                    // Upload runs first; only after its success callback gives the download URI is
                    // the post record built and written.
                    FsManager.setFirestoreUpload(
                        viewTypeTableName, storageUid, imageBytes,
                        object : OnSuccessListener<Uri> {
                            override fun onSuccess(uri: Uri) {
                                log.e("setUploadImageSendUserStorage", "onSuccess: uri= $uri")

                                val model = CardTimeLineModel()
                                model.title = et_title.text.toString()
                                // New posts start with comment and like counts of "0", stored as
                                // strings.
                                model.comments = "0"
                                model.likes = "0"

                                model.storageUid = storageUid
                                model.userName = tv_user_name.text.toString()

                                model.content_img = uri.toString()
                                model.userImage = userPhotoUri
                                model.userUid = AuthManager.firebaseAuth?.currentUser?.uid
                                model.desc = post.text.toString()
                                model.timeStamp = formatedTime

                                // type is set only when the group name is non-empty, so an empty
                                // name leaves the model's default.
                                if (curGroupType.isNotEmpty()){
                                    model.type = curGroupType
                                }
                                // The record is written to the same viewTypeTableName used for the
                                // image upload.
                                FsManager.write(viewTypeTableName, model, object : OnSuccessListener<Boolean?> {
                                    override fun onSuccess(aBoolean: Boolean?) {
                                        if (aBoolean != null) {
                                            // On true the form and progress dialog close,
                                            // PhotoPageActivity opens with the current selection
                                            // extras, and this screen finishes.
                                            if (aBoolean) {
                                                Toast.makeText(applicationContext, "Post Submitted", Toast.LENGTH_SHORT).show()
                                                dialog.dismiss()
                                                hideProgressDialog()
                                                val intent = Intent(this@BaseActivity, PhotoPageActivity::class.java)
                                                intent.putExtra("view_type", viewType)
                                                intent.putExtra("view_btn_num", viewSelNum)
                                                intent.putExtra("view_num", viewPosition)
                                                startActivity(intent)
                                                finish()

                                            }
                                        } else {
                                            throw NullPointerException()
                                        }
                                    }
                                })
                            }
                        })
                } else {
                    // No picked image: hide progress and ask the user to choose one.
                    hideProgressDialog()
                    Toast.makeText(applicationContext, R.string.notice_select_image, Toast.LENGTH_SHORT).show()
                }
            }
        })
        val bt_photo = dialog.findViewById<ImageButton>(R.id.bt_photo)
        // Starts the gallery pick; the result is handled in onActivityResult under
        // GALLERY_REQUEST_CODE.
        bt_photo.setOnClickListener {
            pickFromGallery()
            Toast.makeText(applicationContext, R.string.notice_select_image, Toast.LENGTH_SHORT).show()
        }
        val bt_link = dialog.findViewById<ImageButton>(R.id.bt_link)
        // These three buttons only show a toast.
        bt_link.setOnClickListener { Toast.makeText(applicationContext, "Post Link Clicked", Toast.LENGTH_SHORT).show() }
        val bt_file = dialog.findViewById<ImageButton>(R.id.bt_file)
        bt_file.setOnClickListener { Toast.makeText(applicationContext, "Post File Clicked", Toast.LENGTH_SHORT).show() }
        val bt_setting = dialog.findViewById<ImageButton>(R.id.bt_setting)
        bt_setting.setOnClickListener { Toast.makeText(applicationContext, "Post Setting Clicked", Toast.LENGTH_SHORT).show() }
        dialog.show()
        dialog.window!!.attributes = params
    }

    // pick Image from gallery
    private fun pickFromGallery() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        val mimeType = arrayOf("image/jpeg", "image/png")
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeType)
        startActivityForResult(intent, GALLERY_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        log.e("MAIN : onActivityResult : requestCode : $requestCode // resultCode : $resultCode")
        // Only RESULT_OK results are handled here; any other result goes straight to super.
        if (resultCode == Activity.RESULT_OK) {
            if((requestCode == GALLERY_REQUEST_CODE) ){
                // A successful pick without data or without a URI throws NullPointerException.
                val selectImageUri = data!!.data
                    ?: throw NullPointerException() // 선택한 이미지의 URI를 가져온다.
                mSelectUri = selectImageUri

                try {
                    // If decoding fails the error is only logged and mBitmap keeps its earlier
                    // value, so submit still decides by mBitmap even though the preview below is
                    // shown.
                    mBitmap = Utils.getBitmapFromUri(applicationContext,selectImageUri )
                } catch (er: Exception) {
                    log.e("Photo_Page_aivitity", "mBitmap error")
                }
                var uriVal = selectImageUri.toString()
                // The preview is loaded from the URI with Glide and made visible.
                setGlide(this, iv_post, uriVal)
                iv_post.visibility = View.VISIBLE
            }
            else if (requestCode == REQUEST_LOGIN) {
                if (data == null) {
                    return
                } else {
                    // A missing or blank "login" extra means no welcome message.
                    val login = data.getStringExtra("login")
                    if (login == null || login.isBlank()) {
                        return
                    } else {
                        if (resultCode == Activity.RESULT_OK) {
                            // A successful login is expected to have set AuthManager.firebaseUser;
                            // the !! throws otherwise.
                            val user = AuthManager.firebaseUser!!
                            log.i(user.email)
                            Toast.makeText(
                                applicationContext,
                                "${user.email}님 환영합니다.",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            log.e("onActivityResult : " + data.getStringExtra("login"))
                        }
                    }
                }
            }
        }
        // super is always called after this class's own handling, including for codes it does not
        // know.
        super.onActivityResult(requestCode, resultCode, data)
    }
    //endregion




    //region Update

    fun setUpdate() {
        // Compares the installed versionCode with app_ver from the common config, e.g. versionCode
        // 12 and app_ver "13" show the upgrade dialog, while 13 or higher shows nothing.
        // commonConfigModel must be loaded and app_ver must parse, or the !! throws.
        val curVer:Int = packageManager.getPackageInfo(packageName, 0).versionCode
        val dstVer = getInteger(PageMananer.commonConfigModel!!.app_ver)!!
        var url:String? = PageMananer.commonConfigModel!!.app_upgrade_url
        if(curVer < dstVer){
            // On confirm, the upgrade URL opens in whatever app handles ACTION_VIEW, and this
            // screen finishes.
            Utils.simpleOkDialog(this , getString(R.string.notice_upgrade) , getString(R.string.notice_doing_upgrade) , R.mipmap.ic_launcher_round){
                if (it==true){
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    //endregion

    //region onDestroy(): This method is called before the Activity is destroyed.
    override fun onDestroy() {
        // Dismisses any loading dialog still shown so its window is not left attached to a
        // destroyed activity.
        hideProgressDialog()
        super.onDestroy()
    }
    //endregion

}
