package com.elverex.designkit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.sqrt

/** The sp value that renders [valueSp] at the same size whatever the system [fontScale]. */
fun fixedCircleUiSp(valueSp: Float, fontScale: Float): Float = valueSp / fontScale

/** [atomScale] multiplies every text atom size. */
data class CircleUiProfile(val atomScale: Float = 1f)

val LocalCircleUiProfile = staticCompositionLocalOf { CircleUiProfile() }

/** True where chrome is drawn over imagery, so idle discs get a scrim fill. */
val localChromeOverImagery = staticCompositionLocalOf { false }

enum class CircleMenuDensity { REGULAR, COMPACT }

enum class CircleViewportBoundaryEdge { BOTTOM, END }

/** The surface the UI runs on; the default is a round watch. */
val LocalCircleSurfaceLayout = staticCompositionLocalOf {
    CircleSurfaceLayout(
        surfaceClass = CircleSurfaceClass.ROUND,
        contentMaxWidthDp = 227f,
        altitudeDialViewport = CircleComponentViewportSpec(192f, CircleContentScale.CanonicalFit(192f)),
    )
}

/** Dp that round-screen chrome (e.g. an overlaid back disc) reserves at the top of a list; 0 = none. */
val LocalRoundChromeReservation = staticCompositionLocalOf { 0f }

private val ROUND_SAFE_SIDE_INSET = 14.dp

/**
 * On a ROUND surface, pads start and end so content stays clear of the round edge; [defaultStart]
 * is the inset the caller already applies, and only the rest is added. Other surfaces pass through.
 */
fun Modifier.roundSafeContentInset(defaultStart: Dp = 0.dp): Modifier = composed {
    if (LocalCircleSurfaceLayout.current.surfaceClass != CircleSurfaceClass.ROUND) Modifier
    else Modifier.padding(horizontal = (ROUND_SAFE_SIDE_INSET - defaultStart).coerceAtLeast(0.dp))
}

/** Depth below the top of a circle [sideDp] across at which a chord is [contentWidthDp] wide. */
fun circleSafeTopInsetDp(sideDp: Float, contentWidthDp: Float): Float {
    val radius = sideDp / 2f
    val halfWidth = (contentWidthDp / 2f).coerceIn(0f, radius)
    return radius - sqrt(radius * radius - halfWidth * halfWidth)
}

fun circleSafeTopInsetDp(side: Dp, contentWidth: Dp): Dp = circleSafeTopInsetDp(side.value, contentWidth.value).dp

/** The round menu's black canvas. */
fun Modifier.circleMenuCanvas(): Modifier = clip(CircleShape).background(Color.Black)

/** Row sizes on phone surfaces. */
data class PhoneSurfaceDesign(
    val rowPaddingVertical: Dp,
    val rowIconTextGap: Dp,
    val rowIconDiameter: Dp,
    val rowIconSize: Dp,
    val rowTitleSize: TextUnit,
    val rowSubtitleSize: TextUnit,
    val rowCenterValueSize: TextUnit,
)

private val PhoneRows = PhoneSurfaceDesign(10.dp, 14.dp, 44.dp, 24.dp, 16.sp, 13.sp, 14.sp)

/** Null on a ROUND surface, which uses [MenuDesign] as it is. */
fun phoneSurfaceDesignFor(surfaceClass: CircleSurfaceClass): PhoneSurfaceDesign? =
    if (surfaceClass == CircleSurfaceClass.ROUND) null else PhoneRows

/** Grid of an edge menu's option section. */
data class EdgeMenuLayout(
    val columns: Int,
    val ringDiameter: Dp,
    val horizontalGap: Dp,
    val verticalGap: Dp,
    val labelSizeSp: Float,
    val sectionLabelSizeSp: Float,
)

object EdgeMenuDesign {
    /** Options follow the menu grid of the surface and density. */
    fun optionLayout(surface: CircleSurfaceClass, density: CircleMenuDensity): EdgeMenuLayout {
        val grid = menuGridSpec(surface, density, MenuGridRole.SETTINGS)
        return EdgeMenuLayout(grid.columns, grid.diameter, grid.horizontalGap, grid.verticalGap, grid.labelSize.value, 9f)
    }
}
