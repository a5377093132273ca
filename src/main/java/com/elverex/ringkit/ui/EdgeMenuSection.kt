package com.elverex.ringkit.ui

import androidx.compose.ui.graphics.vector.ImageVector
import com.elverex.designkit.ui.CircleActionTiming
import com.elverex.designkit.ui.CircleChoiceState

/** A labelled group of option rings, drawn by [CircleMenuOptionSection]. */
data class EdgeMenuSection(val label: String, val options: List<EdgeMenuOption>)

/** One option ring; [choiceState] adds the option-cycle dots. */
data class EdgeMenuOption(
    val icon: ImageVector,
    val label: String,
    val onTap: () -> Unit,
    val active: Boolean? = null,
    val choiceState: CircleChoiceState? = null,
    val timing: CircleActionTiming = CircleActionTiming.DELIBERATE,
)
