package io.v1d.chathelper.companion

/**
 * The companion app's state, as a closed set the screens render.
 */
sealed interface CompanionState {
    data class ConfigurationRequired(val reason: String? = null) : CompanionState

    /** A refresh in flight; [previous] is the last snapshot, if any. */
    data class Refreshing(val previous: CompanionSnapshot?) : CompanionState

    /**
     * The only state whose snapshot is non-null by type; Refreshing and Offline carry a nullable
     * previous.
     */
    data class Ready(val snapshot: CompanionSnapshot, val refreshedAt: Long) : CompanionState

    /** The last refresh failed; [previous] keeps older data alive when there is any. */
    data class Offline(
        val reason: HubFailure,
        val previous: CompanionSnapshot?,
        val attemptedAt: Long,
    ) : CompanionState
}
