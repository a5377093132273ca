/*
 * Models each way a hub call can fail as a sealed set of singletons plus two data classes, each
 * exposing a fixed label and detail for display. Because the interface is sealed, a `when` over it
 * can cover every case without an else branch.
 */
package io.v1d.chathelper.companion

/** Hub communication failures, each carrying display copy. */
sealed interface HubFailure {
    /** Short display label. */
    val label: String

    /** Safe description of the failure. */
    val detail: String

    data object Authentication : HubFailure {
        override val label = "AUTHENTICATION BLOCKED"
        override val detail = "The device token was rejected or revoked."
    }

    data object Tls : HubFailure {
        override val label = "TLS BLOCKED"
        override val detail = "The hub certificate or HTTPS connection was rejected."
    }

    /**
     * The 12 seconds here is fixed text, not read from any timeout value.
     */
    data object Timeout : HubFailure {
        override val label = "HUB TIMEOUT"
        override val detail = "The hub did not answer within 12 seconds."
    }

    data object Offline : HubFailure {
        override val label = "HUB OFFLINE"
        override val detail = "The private hub could not be reached."
    }

    /**
     * The label embeds the status, so 503 yields "HUB HTTP 503", while the detail stays generic.
     */
    data class Http(val status: Int) : HubFailure {
        override val label = "HUB HTTP $status"
        override val detail = "The hub returned an unexpected response."
    }

    data object Incompatible : HubFailure {
        override val label = "INCOMPATIBLE HUB"
        override val detail = "The hub response does not match this app version."
    }

    data class NotReady(val status: String) : HubFailure {
        override val label = "HUB NOT READY"
        /**
         * Only the first 120 characters are kept, so a 300-character status shows as its first
         * 120; shorter or empty text passes unchanged.
         */
        override val detail = status.take(120)
    }
}
