/*
 * Stand-in for Cloud Firestore, which is not served here: an in-memory database of collections of
 * documents, with only the members that the app calls. Results arrive through Tasks on the main
 * thread, as the real client delivers them.
 */
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseFirestore private constructor() {
    /** Collection path -> document id -> the document's fields. */
    internal val store = HashMap<String, LinkedHashMap<String, Map<String, Any?>>>()

    fun collection(path: String) = CollectionReference(this, path)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}

class CollectionReference internal constructor(private val db: FirebaseFirestore, val path: String) {

    fun document(): DocumentReference = document(UUID.randomUUID().toString().replace("-", "").take(20))

    fun document(id: String) = DocumentReference(db, this, id)

    fun get(): Task<QuerySnapshot> {
        val documents = db.store[path].orEmpty().map { (id, data) -> QueryDocumentSnapshot(id, HashMap(data)) }
        return Tasks.forResult(QuerySnapshot(ArrayList(documents)))
    }

    internal fun documents() = db.store.getOrPut(path) { LinkedHashMap() }
}

class DocumentReference internal constructor(
    private val db: FirebaseFirestore, private val parent: CollectionReference, val id: String
) {
    fun collection(name: String) = CollectionReference(db, "${parent.path}/$id/$name")

    /** Replaces the document with the fields of [data], a map or an object's properties. */
    fun set(data: Any): Task<Void> {
        parent.documents()[id] = Mapper.toMap(data)
        return Tasks.forResult(null)
    }

    fun update(data: Map<String, Any?>): Task<Void> {
        val old = parent.documents()[id] ?: return Tasks.forException(
            FirebaseFirestoreException("NOT_FOUND: No document to update: ${parent.path}/$id"))
        parent.documents()[id] = old + Mapper.toMap(data)
        return Tasks.forResult(null)
    }

    fun delete(): Task<Void> {
        parent.documents().remove(id)
        return Tasks.forResult(null)
    }
}

class FirebaseFirestoreException(message: String) : Exception(message)

open class DocumentSnapshot internal constructor(val id: String, open val data: Map<String, Any?>?) {

    fun <T> toObject(valueType: Class<T>): T? = data?.let { Mapper.toObject(it, valueType) }
}

class QueryDocumentSnapshot internal constructor(id: String, override val data: Map<String, Any?>) : DocumentSnapshot(id, data)

class QuerySnapshot internal constructor(val documents: ArrayList<DocumentSnapshot>) : Iterable<QueryDocumentSnapshot> {

    override fun iterator() = documents.map { it as QueryDocumentSnapshot }.iterator()
}
