/*
 * Loads four Firestore collections through FsManager and tells one listener when all have arrived.
 * start stores the listener, reports START at once, then issues every read without waiting between
 * them. Each result handler fills its shared field and calls onDataComplete, which counts arrivals
 * in onComDataCnt and reports COMPLETE on the fourth. Results land in whatever order the reads
 * finish, so callers should wait for COMPLETE before reading the fields.
 */
package com.page

import com.ralroria.firebase.FsManager
import com.ralroria.sknmethodist.manager.firebase.AuthManager
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.model.ConfigModel
import com.model.PageModel
import com.orhanobut.logger.log

public object PageMananer {
    /**
     * Counts finished reads; it goes back to 0 when it reaches MAX_DATA, so a later start can
     * count again.
     */
    var onComDataCnt = 0
    var info_data: List<DocumentSnapshot>? = null
    var main_pager: List<DocumentSnapshot>? = null
    var main_pagers: ArrayList<PageModel>? = null
    var admin_data: List<DocumentSnapshot>? = null
    var config_data: List<DocumentSnapshot>? = null
    var commonConfig_data: List<DocumentSnapshot>? = null

    var curPageModel: PageModel? = null
    var curSearchWord: String? = null
    var configModel: ConfigModel? = null
    var commonConfigModel: ConfigModel? = null
    var play_list_code : String? = null

    const val MAX_DATA = 4   // 로딩해야 되는곳이 4개 있음
    private var mOnSuccessListener: OnSuccessListener<PAGE_MANAGER_STATUS>? = null
    /**
     * Replaces any earlier listener, so only the latest caller hears COMPLETE.
     */
    fun start(onSuccessListener: OnSuccessListener<PAGE_MANAGER_STATUS>) {
        mOnSuccessListener = onSuccessListener
        mOnSuccessListener!!.onSuccess(PAGE_MANAGER_STATUS.START)

        FsManager.read(FsManager.INFO, OnSuccessListener { onInfoPageData(it) })
        FsManager.read(FsManager.MAIN_PAGER, OnSuccessListener { onMainPagerData(it) })
        FsManager.read(FsManager.ADMIN, OnSuccessListener { onAdminData(it) })
        FsManager.read(FsManager.CONFIG_DATA, OnSuccessListener { onConfigData(it) })
    }

    /**
     * True once AuthManager.level holds system level, which onAdminData sets on an email match.
     */
    fun getIsSystemUser(): Boolean {
        return AuthManager.level == AuthManager.USER_LEVEL.SYSTEM_LEVEL
    }

    private fun onInfoPageData(it: QuerySnapshot?) {
        info_data = it?.documents
        onDataComplete(MAIN_MENU_PAGE.INFO)
    }

    private fun onMainPagerData(it: QuerySnapshot?) {
        main_pager = it?.documents
        main_pagers = ArrayList()
        // A null snapshot throws here; every document must map to a PageModel.
        for (snapshot in main_pager!!) {
            val model = snapshot.toObject(PageModel::class.java)
            main_pagers!!.add(model!!)
        }
        // Orders by the numeric no field; a missing or non-numeric no sorts first, e.g.
        // "10","2","x" becomes "x","2","10".
        if (main_pagers!!.size > 1) main_pagers!!.sortBy { it.no?.toIntOrNull() }
        onDataComplete(MAIN_MENU_PAGE.MAIN)
    }

    private fun onAdminData(it: QuerySnapshot?) {
        admin_data = it?.documents
        for (snapshot in admin_data!!) {
            val firebaseAuth = AuthManager.firebaseAuth
            val email = firebaseAuth?.currentUser?.email
            val data = snapshot.data
            // Any matching document raises the level; a miss never lowers it.
            if (email == data?.get("email")) {
                AuthManager.level = AuthManager.USER_LEVEL.SYSTEM_LEVEL
                log.e("getIsSystemUser", "this user is system level")
            }
        }
        onDataComplete(MAIN_MENU_PAGE.ADMIN)
    }

    private fun onConfigData(it: QuerySnapshot?) {
        config_data = it?.documents
        // With several documents the last one wins; with none, configModel keeps its previous
        // value.
        for (document in config_data!!) configModel = document.toObject(ConfigModel::class.java)
        onDataComplete(MAIN_MENU_PAGE.CONFIG)
    }

    private fun onDataComplete(name: MAIN_MENU_PAGE) {
        log.d("onDataComplete : $name")
        onComDataCnt++
        if (MAX_DATA <= onComDataCnt) {
            onComDataCnt = 0
            mOnSuccessListener!!.onSuccess(PAGE_MANAGER_STATUS.COMPLETE)
        }
    }

}
