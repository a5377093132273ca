package com.elverex.ringkit.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.elverex.designkit.ui.CircleAccent
import com.elverex.designkit.ui.CircleActionTiming
import com.elverex.designkit.ui.CircleLabelProgress
import com.elverex.designkit.ui.ringIconAccent

/**
 * One row of a [RingScreen.Rows], in every form; [rowKind] tells the form from the fields set.
 * Defaults are evaluated once at construction, so copy(icon = ...) keeps the old accent.
 */
data class RowSpec(
    val key: String,
    val title: String,
    /** The value line; on a toggle or choice row, the label of the selected choice. */
    val sub: String = "",
    val icon: ImageVector? = null,
    val onTap: (() -> Unit)? = null,
    /** Hint handed to the row's action cue. */
    val hint: String? = null,
    val labelProgress: CircleLabelProgress? = null,
    val destructive: Boolean = false,
    val accent: CircleAccent = if (destructive) CircleAccent.DANGER else ringIconAccent(icon),
    /** The tap becomes a press-and-hold over [holdMs]. */
    val holdToConfirm: Boolean = false,
    val holdMs: Long = 900L,
    val centerValue: String? = null,
    val actionTiming: CircleActionTiming = CircleActionTiming.DELIBERATE,
    /** Choice labels in order; a tap on the row selects the one after the selected one. */
    val choices: List<String> = emptyList(),
    val choiceRole: ChoiceRole? = null,
    /** Gets the index in [choices] to select. */
    val onSelect: ((Int) -> Unit)? = null,
    /** With [onInc], makes an adjustment row; [adjustmentLinkRow] turns it into a link using [onOpen]. */
    val onDec: (() -> Unit)? = null,
    val onInc: (() -> Unit)? = null,
    val onOpen: (() -> Unit)? = null,
    /** Centre action of the stepper, shown with an eye for [enabled] when that is set. */
    val onToggle: (() -> Unit)? = null,
    val enabled: Boolean? = null,
    val adjustHoldMs: Long? = null,
    val centerHoldMs: Long? = null,
    val semanticColor: Color? = null,
)

/** What a choice row stands for: an on/off switch (choices OFF, ON) or one of n options. */
enum class ChoiceRole { TOGGLE, ONE_OF_N }

/** Adjustment beats choice beats action; a row with none of those only informs. */
fun RowSpec.rowKind(): RowKind = when {
    onDec != null && onInc != null -> RowKind.ADJUSTMENT
    choiceRole == ChoiceRole.TOGGLE -> RowKind.TOGGLE
    choiceRole == ChoiceRole.ONE_OF_N -> RowKind.CHOICE_OF_N
    onTap != null -> RowKind.ACTION
    else -> RowKind.INFORMATION
}
