package com.elverex.ringkit.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.sqrt

/**
 * Start and end are separate values so a row can be inset unevenly.
 */
data class RingRowHorizontalInsets(val start: Dp, val end: Dp)

/** Side insets of a ring row: round surfaces keep rows clear of the curved edge, phones keep a margin. */
fun ringRowHorizontalInsets(round: Boolean): RingRowHorizontalInsets =
    if (round) RingRowHorizontalInsets(14.dp, 14.dp) else RingRowHorizontalInsets(16.dp, 16.dp)

/**
 * Side inset (dp) of a round rows list: where the list starts, [topReservation] plus the round
 * [chromeReservation] below the top, a circle [minSide] across, centred in [availableHeight], must
 * be wide enough for the rows. Never less than [horizontalInset]. E.g. 227 / 227 / 28 / 14 / 0 gives
 * about 38.9.
 */
fun rowsListInsetDp(
    minSide: Float,
    availableHeight: Float,
    topReservation: Float,
    horizontalInset: Float,
    chromeReservation: Float,
): Float {
    val radius = minSide / 2f
    val fromCentre = (availableHeight / 2f - topReservation - chromeReservation).coerceIn(0f, radius)
    return maxOf(horizontalInset, radius - sqrt(radius * radius - fromCentre * fromCentre))
}
