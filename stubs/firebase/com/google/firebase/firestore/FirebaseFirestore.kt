// Stand-in for Cloud Firestore (not served here): collections live in an in-memory local cache,
// empty on a new install, and queries filter it by equality.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

enum class Source { DEFAULT, SERVER, CACHE }

class Timestamp(val seconds: Long)

class DocumentSnapshot(private val data: Map<String, Any?>) {
    fun getLong(field: String): Long? = (data[field] as? Number)?.toLong()
    fun getString(field: String): String? = data[field] as? String
    fun getTimestamp(field: String): Timestamp? = data[field] as? Timestamp
}

class QuerySnapshot(val documents: List<DocumentSnapshot>) {
    fun size(): Int = documents.size
}

open class Query internal constructor(
    internal val docs: List<Map<String, Any?>>,
    private val filters: List<Pair<String, Any?>>,
) {
    fun whereEqualTo(field: String, value: Any?): Query = Query(docs, filters + (field to value))

    /**
     * Source is ignored in this stub, unlike Firestore, where SERVER queries the backend and CACHE
     * only the local cache; the task here is already complete.
     */
    fun get(source: Source): Task<QuerySnapshot> = Tasks.forResult(
        QuerySnapshot(docs.filter { d -> filters.all { (f, v) -> d[f] == v } }.map(::DocumentSnapshot))
    )
}

class CollectionReference internal constructor(docs: List<Map<String, Any?>>) : Query(docs, emptyList())

class FirebaseFirestore private constructor() {
    private val cache = mutableMapOf<String, MutableList<Map<String, Any?>>>()

    fun collection(path: String): CollectionReference = CollectionReference(cache.getOrPut(path) { mutableListOf() })

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}
