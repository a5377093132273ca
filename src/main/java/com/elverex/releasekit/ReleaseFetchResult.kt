package com.elverex.releasekit

sealed interface ReleaseFetchResult {
    data class Success(val candidate: ReleaseCandidate) : ReleaseFetchResult

    /** [reason] is short and shown to the user as is. */
    data class Failure(val reason: String) : ReleaseFetchResult
}
