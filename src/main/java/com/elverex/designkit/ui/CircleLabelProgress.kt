package com.elverex.designkit.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke

/** Progress shown on a label: a known [Determinate] fraction, or busy with no known end. */
sealed interface CircleLabelProgress {
    data class Determinate(val fraction: Float) : CircleLabelProgress
    data object Indeterminate : CircleLabelProgress
}

/**
 * Sweep fraction 0..1 to draw: a [CircleLabelProgress.Determinate] fraction, a looping sweep
 * while [CircleLabelProgress.Indeterminate], else the press filling up over [holdMs] (0 at rest).
 */
@Composable
fun rememberCircleFeedbackSweep(progress: CircleLabelProgress?, pressed: Boolean, holdMs: Long): Float {
    val hold = animateFloatAsState(
        targetValue = if (pressed) 1f else 0f,
        animationSpec = if (pressed) tween(holdMs.toInt(), easing = LinearEasing) else snap(),
        label = "circleFeedbackSweep",
    ).value
    return when (progress) {
        is CircleLabelProgress.Determinate -> progress.fraction
        // The loop starts a quarter in, so busy shows from its first frame, and where animations are off.
        CircleLabelProgress.Indeterminate -> rememberInfiniteTransition(label = "circleBusySweep").animateFloat(
            0.25f, 1f, infiniteRepeatable(tween(1200, easing = LinearEasing), RepeatMode.Restart), label = "circleBusySweep",
        ).value
        null -> hold
    }
}

/** Fills the start [progress] fraction of the bounds behind the content; null draws nothing. */
fun Modifier.circleProgressSweep(progress: Float?, color: Color = MenuDesign.ringActive.copy(alpha = 0.35f)): Modifier =
    if (progress == null) this
    else drawBehind { drawRect(color, size = Size(size.width * progress.coerceIn(0f, 1f), size.height)) }

/** An arc from 12 o'clock over [progress] of a full turn, on the ring contour; null draws nothing. */
fun Modifier.circleProgressContour(progress: Float?, color: Color): Modifier =
    if (progress == null) this
    else drawBehind {
        drawArc(color, -90f, 360f * progress.coerceIn(0f, 1f), false, style = Stroke(MenuDesign.iconRingStroke.toPx()))
    }

/** A label's progress fill: [progress] when given, else the press filling up over the default hold. */
fun Modifier.circleLabelProgress(
    progress: CircleLabelProgress? = null,
    pressed: Boolean = false,
    fill: Color = MenuDesign.ringActive.copy(alpha = 0.35f),
): Modifier = composed {
    val sweep = rememberCircleFeedbackSweep(progress, pressed, CircleActionTiming.DELIBERATE.holdMs)
    circleProgressSweep(sweep.takeIf { it > 0f }, fill)
}
