package com.elverex.ringkit.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One ring action: its label, icon and the effect to run.
 *
 * [onRun] is the action's effect. Hold-confirm doesn't change this action; it just
 * adds a "must hold before the action commits" gate.
 */
data class ActionSpec(
    val label: String,
    val icon: ImageVector,
    val onRun: () -> Unit,
    /** When true, the action is hold-to-commit. */
    val holdToConfirm: Boolean = false,
    /** Marks the action as destructive. */
    val destructive: Boolean = false,
)
