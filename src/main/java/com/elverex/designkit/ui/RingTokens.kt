package com.elverex.designkit.ui

import androidx.compose.ui.graphics.Color

/**
 * Singleton med färger för ringkomponenterna.
 * Statusstadierna färgas grön (Fresh), orange (Aging) och röd (Broken).
 */
object RingTokens {
    // Semantiska status-färger via GraphiteTokens.
    val Fresh = GraphiteTokens.green
    val Aging = GraphiteTokens.orange
    val Broken = GraphiteTokens.red
    /** Svag ton för avstängt läge. */
    val Off: Color = GraphiteTokens.faint.copy(alpha = 0.45f)
    /** Neutral ringfärg. */
    val NeutralRing = GraphiteTokens.faint.copy(alpha = 0.42f)
    /** Kontur-/detaljtoken. */
    val Outline: Color = GraphiteTokens.ink.copy(alpha = 0.30f)
    /**
     * Same ink as Outline, but at 0.85 alpha instead of 0.30.
     */
    val OutlineStrong: Color = GraphiteTokens.ink.copy(alpha = 0.85f)
    val TileFill = GraphiteTokens.surface
    val ButtonFill = GraphiteTokens.surfaceStrong
    val Ink = GraphiteTokens.ink
    val Dim = GraphiteTokens.muted
    val Accent = GraphiteTokens.primary
    /**
     * Fixed black, so it does not follow the GraphiteTokens colours.
     */
    val ProgressSurface = Color.Black.copy(alpha = 0.72f)
    /**
     * Shares Outline's value, so changing Outline also recolours the progress track.
     */
    val ProgressTrack = Outline
    val ProgressArc = Ink
}
