package com.elverex.releasekit

/**
 * Where the update controller stands. Only [Available] can be installed; [Failed] carries a short
 * reason for the user.
 */
sealed interface UpdateState {
    data object Idle : UpdateState
    data object Checking : UpdateState
    data object UpToDate : UpdateState
    data class Available(val candidate: ReleaseCandidate, val label: String) : UpdateState
    data class Downloading(val label: String, val fraction: Float) : UpdateState
    data class Installing(val label: String) : UpdateState
    data class Failed(val reason: String) : UpdateState
}

enum class UpdateRowAction { NONE, CHECK, INSTALL }

sealed interface UpdateProgress {
    data class Determinate(val fraction: Float) : UpdateProgress
    data object Indeterminate : UpdateProgress
}

/** One update row: its line of text, what a tap runs and its progress (null draws none). */
data class UpdateRowModel(val sub: String, val action: UpdateRowAction, val progress: UpdateProgress?)

/** The row for this state; every resting state offers a check, a failure as its retry. */
fun UpdateState.updateRowModel(currentVersion: String): UpdateRowModel = when (this) {
    UpdateState.Idle -> UpdateRowModel("INSTALLED $currentVersion · TAP TO CHECK", UpdateRowAction.CHECK, null)
    UpdateState.Checking -> UpdateRowModel("CHECKING FOR AN UPDATE", UpdateRowAction.NONE, UpdateProgress.Indeterminate)
    UpdateState.UpToDate -> UpdateRowModel("$currentVersion IS UP TO DATE", UpdateRowAction.CHECK, null)
    is UpdateState.Available -> UpdateRowModel("$label AVAILABLE · TAP TO INSTALL", UpdateRowAction.INSTALL, null)
    is UpdateState.Downloading ->
        UpdateRowModel("DOWNLOADING $label", UpdateRowAction.NONE, UpdateProgress.Determinate(fraction))
    is UpdateState.Installing -> UpdateRowModel("CONFIRM $label IN THE INSTALLER", UpdateRowAction.NONE, null)
    is UpdateState.Failed -> UpdateRowModel(reason, UpdateRowAction.CHECK, null)
}
