package com.elverex.ringkit.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elverex.designkit.ui.MenuDesign
import kotlinx.coroutines.launch

/** Where a [HoldFillBox] reports its live hold progress besides its own fill. */
sealed interface HoldProgressFeedback {
    data object None : HoldProgressFeedback

    /** Gets the progress 0..1 while a hold runs and null once it ends, committed or not. */
    data class External(val onProgress: (Float?) -> Unit) : HoldProgressFeedback
}

/**
 * Press-and-hold box: while the finger stays down, [fill] sweeps from start to end over [holdMs]
 * on [background]; a hold that lasts the full [holdMs] runs [onHold], an earlier release or a
 * cancel does nothing. A non-null [strokeColor] draws the [shape]'s contour.
 */
@Composable
fun HoldFillBox(
    onHold: () -> Unit,
    fill: Color,
    background: Color,
    shape: Shape = RectangleShape,
    modifier: Modifier = Modifier,
    holdMs: Long = 900L,
    horizontalPadding: Dp = 0.dp,
    verticalPadding: Dp = 0.dp,
    contentAlignment: Alignment = Alignment.Center,
    strokeColor: Color? = null,
    feedback: HoldProgressFeedback = HoldProgressFeedback.None,
    content: @Composable BoxScope.() -> Unit,
) {
    val progress = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    val latestHold = rememberUpdatedState(onHold)
    val latestFeedback = rememberUpdatedState(feedback)
    val report = { p: Float? -> (latestFeedback.value as? HoldProgressFeedback.External)?.onProgress?.invoke(p) }
    Box(
        modifier
            .clip(shape)
            .background(background)
            .drawBehind { drawRect(fill, size = size.copy(width = size.width * progress.value)) }
            .then(if (strokeColor != null) Modifier.border(MenuDesign.contourStroke, strokeColor, shape) else Modifier)
            .pointerInput(holdMs) {
                awaitEachGesture {
                    awaitFirstDown()
                    val sweep = scope.launch {
                        progress.snapTo(0f)
                        report(0f)
                        progress.animateTo(1f, tween(holdMs.toInt(), easing = LinearEasing)) { report(value) }
                    }
                    // Set when the finger lifts or the press is cancelled before holdMs; a timeout
                    // leaves it false, so the hold completed with the finger still down.
                    var ended = false
                    withTimeoutOrNull(holdMs) {
                        waitForUpOrCancellation()
                        ended = true
                    }
                    sweep.cancel()
                    scope.launch { progress.snapTo(0f) }
                    report(null)
                    if (!ended) latestHold.value()
                }
            }
            .padding(horizontal = horizontalPadding, vertical = verticalPadding),
        contentAlignment = contentAlignment,
        content = content,
    )
}
