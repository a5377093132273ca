package com.elverex.designkit.ui

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Semantic colour role of a circle glyph. */
enum class CircleAccent { NEUTRAL, WARNING, DANGER }

/** ACTIVE draws the accent at full strength; SUPPORTING at 0.7 alpha, for secondary glyphs. */
enum class CircleAccentStrength { ACTIVE, SUPPORTING }

/** The accent an icon carries by itself: the warning glyph warns, the trash glyph is dangerous. */
fun ringIconAccent(icon: ImageVector?): CircleAccent = when (icon?.name) {
    RingIconsOutline.warning.name -> CircleAccent.WARNING
    RingIconsOutline.trash.name -> CircleAccent.DANGER
    else -> CircleAccent.NEUTRAL
}

fun circleAccentColor(accent: CircleAccent, strength: CircleAccentStrength = CircleAccentStrength.ACTIVE): Color {
    val color = when (accent) {
        CircleAccent.NEUTRAL -> RingTokens.ink
        CircleAccent.WARNING -> GraphiteTokens.orange
        CircleAccent.DANGER -> GraphiteTokens.red
    }
    return if (strength == CircleAccentStrength.ACTIVE) color else color.copy(alpha = 0.7f)
}

/** The brand colour of active circles. */
fun circleBrandColor(): Color = MenuDesign.ringActive

/** One glyph of a styled icon, drawn in its accent. */
data class CircleIconLayer(val icon: ImageVector, val accent: CircleAccent)

/** Glyph layers drawn on top of each other by [CircleStyledIcon]. */
data class CircleIconStyle(val layers: List<CircleIconLayer>)

fun ringIconStyle(icon: ImageVector, accent: CircleAccent = ringIconAccent(icon)): CircleIconStyle =
    CircleIconStyle(listOf(CircleIconLayer(icon, accent)))

/** The glyph set icons are drawn from. */
enum class CircleIconSetStyle { OUTLINE }

val localCircleIconSetStyle = staticCompositionLocalOf { CircleIconSetStyle.OUTLINE }

/** [icon]'s glyph in [style]'s set, found by vector name; an icon outside the set stays as it is. */
fun circleIconVariant(icon: ImageVector, style: CircleIconSetStyle): ImageVector = when (style) {
    CircleIconSetStyle.OUTLINE -> RING_ICON_OUTLINE_BY_NAME[icon.name] ?: icon
}
