@file:JvmName("CompanionViewModelKt")

package io.v1d.chathelper.companion

/**
 * ConfigurationRequired carries no data, so it yields null.
 */
fun snapshotFrom(state: CompanionState): CompanionSnapshot? = when (state) {
    is CompanionState.Ready -> state.snapshot
    is CompanionState.Refreshing -> state.previous
    is CompanionState.Offline -> state.previous
    is CompanionState.ConfigurationRequired -> null
}
