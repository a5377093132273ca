package com.elverex.ringkit.ui

import com.elverex.designkit.ui.CircleActionTiming

/**
 * How a choice row gathers its "do it" gesture: the hold duration in [holdMs]
 * and the [timing] used for the row's circle action.
 */
data class ChoiceRowInteraction(
    val holdMs: Long,
    val timing: CircleActionTiming,
)

/** A choice row holds for [RowSpec.holdMs] when it asks for hold-to-confirm, else for its timing's hold. */
fun choiceRowInteraction(spec: RowSpec): ChoiceRowInteraction = ChoiceRowInteraction(
    holdMs = if (spec.holdToConfirm) spec.holdMs else spec.actionTiming.holdMs,
    timing = spec.actionTiming,
)
