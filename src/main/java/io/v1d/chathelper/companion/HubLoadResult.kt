/*
 * Outcome of a hub load: either a companion snapshot or a typed failure.
 */
package io.v1d.chathelper.companion

sealed interface HubLoadResult {
    data class Success(val snapshot: CompanionSnapshot) : HubLoadResult
    data class Failure(val reason: HubFailure) : HubLoadResult
}
