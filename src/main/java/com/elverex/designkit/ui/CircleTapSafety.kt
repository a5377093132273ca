package com.elverex.designkit.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput

/** True once the press lasted at least [holdMs]. */
fun isCircleHoldComplete(
    pressDurationMs: Long,
    holdMs: Long = 200L,
): Boolean = pressDurationMs >= holdMs

/**
 * Rejects a cancelled press or a release before [holdMs]. A press that
 * survives the window fires the latest [onTap] immediately.
 *
 * [consumeDown] consumes the down and also accepts a down that was already
 * consumed, for a child inside another pointer owner. [enabled] off adds NO
 * `pointerInput` (exact passthrough).
 */
fun Modifier.circleSafeTap(
    feedback: CircleActionFeedbackState,
    enabled: Boolean = true,
    holdMs: Long = 200L,
    consumeDown: Boolean = false,
    onTap: () -> Unit
): Modifier = composed {
    if (!enabled) return@composed Modifier
    // The remembered handler reads the latest [onTap] through this state, so a new lambda does not
    // rebuild the handler.
    val latestTap = rememberUpdatedState(onTap)
    // Remembered so the pointer handler keeps its identity across recompositions.
    val gesture: suspend PointerInputScope.() -> Unit =
        remember(consumeDown, feedback, holdMs, latestTap) {
            {
                awaitEachGesture {
                    // With [consumeDown] an already-consumed down is still accepted.
                    val down = awaitFirstDown(requireUnconsumed = !consumeDown)
                    if (consumeDown) down.consume()
                    feedback.setPressed(true)

                    val fire = try {
                        // withTimeoutOrNull gives null both on timeout and when the press is
                        // cancelled, so this flag is what tells a completed hold apart from a
                        // cancelled one.
                        var movedOrCancelled = false
                        val released = withTimeoutOrNull(holdMs) {
                            when (val change = waitForUpOrCancellation()) {
                                null -> {
                                    movedOrCancelled = true
                                    change
                                }
                                else -> change
                            }
                        }
                        // Fires while the finger is still down, at the moment [holdMs] elapses. A
                        // release inside the window returns a change, so it never fires.
                        released == null && !movedOrCancelled
                    } finally {
                        // Runs even if the handler is cancelled or restarted, so the pressed
                        // feedback is never left on.
                        feedback.setPressed(false)
                    }
                    if (fire) latestTap.value()
                }
            }
        }
    Modifier.pointerInput(holdMs, consumeDown, gesture)
}

/**
 * A release after at least [holdMs] fires [onTap]; a press still held at
 * [longPressMs] fires [onLongPress] instead. Earlier releases and cancelled
 * presses do nothing. [longPressMs] must exceed [holdMs].
 */
fun Modifier.circleSafeTapOrHold(
    feedback: CircleActionFeedbackState,
    enabled: Boolean = true,
    holdMs: Long = 200L,
    longPressMs: Long = 900,
    consumeDown: Boolean = false,
    onLongPress: () -> Unit,
    onTap: () -> Unit
): Modifier = composed {
    // Checked before [enabled], so a bad pair throws even when the modifier is disabled.
    require(longPressMs > holdMs) {
        "long press ($longPressMs ms) must outlast the action rung ($holdMs ms)"
    }
    if (!enabled) return@composed Modifier
    val latestTap = rememberUpdatedState(onTap)
    val latestLongPress = rememberUpdatedState(onLongPress)
    val pointerPolicy: suspend PointerInputScope.() -> Unit = remember(
        consumeDown, feedback, longPressMs, holdMs, latestTap, latestLongPress
    ) {
        {
            awaitEachGesture {
                val down = awaitFirstDown(requireUnconsumed = !consumeDown)
                if (consumeDown) down.consume()
                feedback.setPressed(true)
                val completion = try {
                    var movedOrCancelled = false
                    val releasedBeforeLongPress = withTimeoutOrNull(longPressMs) {
                        when (val change = waitForUpOrCancellation()) {
                            null -> {
                                movedOrCancelled = true
                                change
                            }
                            else -> change
                        }
                    }
                    when {
                        // Must come first because a cancelled press also leaves the timeout result
                        // null.
                        movedOrCancelled -> CircleGestureCompletion.NONE
                        releasedBeforeLongPress == null -> CircleGestureCompletion.LONG_PRESS
                        // Measured on the event clocks. With holdMs 200 and longPressMs 900, a
                        // release at 150 ms does nothing, one at 500 ms taps, and a press still
                        // held at 900 ms long-presses.
                        isCircleHoldComplete(
                            pressDurationMs = releasedBeforeLongPress.uptimeMillis - down.uptimeMillis,
                            holdMs = holdMs
                        ) -> CircleGestureCompletion.TAP
                        // Released before [holdMs]: not an action.
                        else -> CircleGestureCompletion.NONE
                    }
                } finally {
                    feedback.setPressed(false)
                }
                // Callbacks run only after the pressed feedback is cleared.
                when (completion) {
                    CircleGestureCompletion.TAP -> latestTap.value()
                    CircleGestureCompletion.LONG_PRESS -> latestLongPress.value()
                    CircleGestureCompletion.NONE -> Unit
                }
            }
        }
    }
    Modifier.pointerInput(holdMs, longPressMs, consumeDown, block = pointerPolicy)
}

@Composable
fun rememberCircleActionFeedbackState(): CircleActionFeedbackState =
    remember { CircleActionFeedbackState() }
