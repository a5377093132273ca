/*
 * Draws capture feedback: an elapsed-time label above a fixed row of 24 vertical bars built from
 * the most recent levels. Bars use the brand color while capture is active and are dimmed
 * otherwise. formatCaptureDuration turns milliseconds into minutes and seconds.
 */
package com.elverex.ringkit.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Text
import com.elverex.designkit.ui.RingTokens
import com.elverex.designkit.ui.circleBrandColor

private const val AUDIO_WAVEFORM_BARS = 24

@Composable
fun RingAudioCaptureFeedback(spec: RingAudioCaptureFeedbackSpec, modifier: Modifier = Modifier) {
    // Keeps only the newest 24 levels, so the latest sample is always the rightmost bar.
    val bars = spec.levels.takeLast(AUDIO_WAVEFORM_BARS)
    val tint = if (spec.active) circleBrandColor() else RingTokens.dim
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = formatCaptureDuration(spec.elapsedMs),
            color = RingTokens.ink,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        Canvas(modifier = Modifier.width(220.dp).height(38.dp)) {
            val barCount = AUDIO_WAVEFORM_BARS
            // 24 bars leave 23 gaps, so the first bar sits at x=0 and the last at the full width;
            // the coercion avoids dividing by zero if the count were 1.
            val gap = size.width / (barCount - 1).coerceAtLeast(1)
            val center = size.height / 2f
            repeat(barCount) { index ->
                // Right-align the available levels; missing leading bars draw at level 0
                val sourceIndex = index - (barCount - bars.size)
                val level = bars.getOrNull(sourceIndex) ?: 0f
                // A level of 0 gives a 2dp stub, and a level of 1 reaches to 1dp short of the
                // vertical center's extent; alpha likewise grows from 0.38 to 1.
                val half = (center - 3.dp.toPx()) * level + 2.dp.toPx()
                drawLine(
                    color = tint.copy(alpha = 0.38f + (0.62f * level)),
                    start = Offset(index * gap, center - half),
                    end = Offset(index * gap, center + half),
                    strokeWidth = 3.dp.toPx(),
                    cap = StrokeCap.Round,
                )
            }
        }
    }
}

fun formatCaptureDuration(elapsedMs: Long): String {
    // Negative durations throw IllegalArgumentException.
    require(elapsedMs >= 0L)
    val seconds = elapsedMs / 1_000L
    // Minutes are not wrapped into hours: 125,400 ms gives "2:05", and 3,600,000 ms gives "60:00".
    return "%d:%02d".format(seconds / 60, seconds % 60)
}
