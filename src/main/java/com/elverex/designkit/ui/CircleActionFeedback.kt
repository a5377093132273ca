package com.elverex.designkit.ui

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp

/** Interaction preset of a circle action: how long a press must last before it acts. */
enum class CircleActionTiming(val holdMs: Long) { DELIBERATE(200L) }

/** Pressed state shared by a safe-tap gesture and the atom that shows it. */
class CircleActionFeedbackState {
    private val state = mutableStateOf(false)
    val pressed: Boolean get() = state.value

    fun setPressed(value: Boolean) {
        state.value = value
    }
}

/** Fill, contour and scale of an action disc, from [circleActionDiscChrome]. */
data class CircleActionDiscChrome(val fill: Color, val contour: Color, val scale: Float)

/** Cue of one circle action; [confirm] gives the confirming haptic as the action fires. */
class CircleActionCueController internal constructor(private val haptics: HapticFeedback) {
    fun confirm() = haptics.performHapticFeedback(HapticFeedbackType.Confirm)
}

@Composable
fun rememberCircleActionCueController(
    icon: ImageVector,
    actionLabel: String,
    timing: CircleActionTiming,
    pressed: Boolean,
    holdMs: Long = timing.holdMs,
    subLabel: String? = null,
    hint: String? = null,
): CircleActionCueController {
    val haptics = LocalHapticFeedback.current
    return remember(haptics) { CircleActionCueController(haptics) }
}

/** Which of [optionCount] options is selected. */
data class CircleChoiceState(val optionCount: Int, val selectedIndex: Int)

/** One dot per option, 5dp apart; the selected dot is larger and in ink. */
@Composable
fun CircleChoiceIndicator(state: CircleChoiceState, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        repeat(state.optionCount) { index ->
            val selected = index == state.selectedIndex
            drawCircle(
                color = if (selected) RingTokens.ink else RingTokens.off,
                radius = (if (selected) 2.5.dp else 1.5.dp).toPx(),
                center = Offset((index + 1) * 5.dp.toPx(), size.height / 2f),
            )
        }
    }
}
