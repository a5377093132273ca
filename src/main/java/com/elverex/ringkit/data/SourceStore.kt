package com.elverex.ringkit.data

interface SourceStore {
    /** The persisted state for [id], or null if never saved. */
    fun load(id: SourceId): Persisted?

    /** Save [serialized] (app-encoded) with its fetch wall-time. */
    fun save(id: SourceId, serialized: String, wallMs: Long)

    /**
     * wallMs is wall-clock time, because monotonic times like those healthOf compares don't carry
     * across process restarts.
     */
    data class Persisted(val serialized: String, val wallMs: Long)

    /** Default: no persistence. */
    object None : SourceStore {
        override fun load(id: SourceId): Persisted? = null
        override fun save(id: SourceId, serialized: String, wallMs: Long) {}
    }
}
