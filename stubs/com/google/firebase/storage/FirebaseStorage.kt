/*
 * Stand-in for Firebase Storage, which is not served here: keeps uploaded bytes as files under the
 * temp folder and answers their file Uri, which Glide loads.
 */
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File

class FirebaseStorage private constructor() {
    private val root = File(System.getProperty("java.io.tmpdir"), "firebase-storage")

    val reference: StorageReference
        get() = StorageReference(root)

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance() = instance
    }
}

class StorageReference internal constructor(private val file: File) {

    fun child(path: String) = StorageReference(File(file, path))

    /**
     * Writes at once and gives a finished Task, where Firebase returns an UploadTask that uploads
     * in the background and reports progress.
     */
    fun putBytes(bytes: ByteArray): Task<UploadTask.TaskSnapshot> {
        file.parentFile!!.mkdirs()
        file.writeBytes(bytes)
        return Tasks.forResult(UploadTask.TaskSnapshot(bytes.size.toLong()))
    }

    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file)) else notFound()

    fun delete(): Task<Void> = if (file.delete()) Tasks.forResult(null) else notFound()

    private fun <T> notFound(): Task<T> = Tasks.forException(StorageException("Object does not exist at location: $file"))
}

class StorageException(message: String) : Exception(message)

class UploadTask private constructor() {
    class TaskSnapshot internal constructor(val bytesTransferred: Long)
}
