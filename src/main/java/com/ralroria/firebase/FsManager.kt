package com.ralroria.firebase

import android.net.Uri
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.storage.FirebaseStorage
import com.model.PageModel

/**
 * Reads and writes the collections of one app's table. Each table keeps its own data; the common
 * area is shared by all tables and holds the app list, the common config and the common timeline.
 */
object FsManager {
    const val INFO = "INFO"
    const val MAIN_PAGER = "MAIN_PAGER"
    const val ADMIN = "ADMIN"
    const val CONFIG_DATA = "CONFIG_DATA"
    const val APPS = "APPS"

    private const val TABLES = "tables"
    private const val COMMON_AREA = "common"

    private var table = ""

    /** While true, reads and writes go to the common area instead of the table. */
    var common = false

    fun set(table: String) {
        this.table = table
    }

    private fun area(name: String) = if (common || name == APPS) COMMON_AREA else table

    private fun collection(area: String, name: String) =
        FirebaseFirestore.getInstance().collection(TABLES).document(area).collection(name)

    private fun collection(name: String) = collection(area(name), name)

    fun read(name: String, listener: OnSuccessListener<QuerySnapshot>) {
        collection(name).get().addOnSuccessListener(listener)
    }

    fun commonRead(name: String, listener: OnSuccessListener<QuerySnapshot>) {
        collection(COMMON_AREA, name).get().addOnSuccessListener(listener)
    }

    /** Stores [model] as a new document; an app is stored under its id, which delete takes. */
    fun write(name: String, model: Any, listener: OnSuccessListener<in Boolean>) {
        val documents = collection(name)
        val document = if (name == APPS) documents.document((model as PageModel).id!!) else documents.document()
        document.set(model).addOnCompleteListener { listener.onSuccess(it.isSuccessful) }
    }

    fun delete(name: String, id: String, listener: OnSuccessListener<in Boolean>) {
        collection(name).document(id).delete().addOnCompleteListener { listener.onSuccess(it.isSuccessful) }
    }

    /** Updates the document whose id is map["uid"] with the other entries of [map]. */
    fun modify(name: String, map: Map<String, Any>, listener: OnSuccessListener<in Boolean>) {
        collection(name).document(map["uid"] as String).update(map - "uid")
            .addOnCompleteListener { listener.onSuccess(it.isSuccessful) }
    }

    private fun storage(name: String, storageUid: String) =
        FirebaseStorage.getInstance().reference.child("${area(name)}/$name/$storageUid")

    /** Uploads [bytes] and answers the download Uri. */
    fun setFirestoreUpload(name: String, storageUid: String, bytes: ByteArray, listener: OnSuccessListener<Uri>) {
        val file = storage(name, storageUid)
        file.putBytes(bytes).continueWithTask { file.downloadUrl }.addOnSuccessListener(listener)
    }

    fun setFirestoreDelete(name: String, storageUid: String, listener: OnSuccessListener<in Boolean>) {
        storage(name, storageUid).delete().addOnCompleteListener { listener.onSuccess(it.isSuccessful) }
    }
}
