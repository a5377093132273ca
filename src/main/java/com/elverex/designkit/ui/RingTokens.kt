package com.elverex.designkit.ui

import androidx.compose.ui.graphics.Color

/**
 * Singleton med färger för ringkomponenterna.
 * Statusstadierna färgas grön (Fresh), orange (Aging) och röd (Broken).
 */
object RingTokens {
    // Semantiska status-färger via GraphiteTokens.
    val fresh = GraphiteTokens.green
    val aging = GraphiteTokens.orange
    val broken = GraphiteTokens.red
    /** Svag ton för avstängt läge. */
    val off: Color = GraphiteTokens.faint.copy(alpha = 0.45f)
    /** Neutral ringfärg. */
    val neutralRing = GraphiteTokens.faint.copy(alpha = 0.42f)
    /** Kontur-/detaljtoken. */
    val outline: Color = GraphiteTokens.ink.copy(alpha = 0.30f)
    /**
     * Same ink as Outline, but at 0.85 alpha instead of 0.30.
     */
    val outlineStrong: Color = GraphiteTokens.ink.copy(alpha = 0.85f)
    val tileFill = GraphiteTokens.surface
    val buttonFill = GraphiteTokens.surfaceStrong
    val ink = GraphiteTokens.ink
    val dim = GraphiteTokens.muted
    /** [ink] and [dim] at 0.7 alpha. */
    val inkSoft = ink.copy(alpha = 0.7f)
    val dimSoft = dim.copy(alpha = 0.7f)
    val accent = GraphiteTokens.primary
    /**
     * Fixed black, so it does not follow the GraphiteTokens colours.
     */
    val progressSurface = Color.Black.copy(alpha = 0.72f)
    /**
     * Shares Outline's value, so changing Outline also recolours the progress track.
     */
    val progressTrack = outline
    val progressArc = ink
}
