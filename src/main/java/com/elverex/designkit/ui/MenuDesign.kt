/*
 * Fixed dp, sp and colour constants for the circle UI on round surfaces, with colours taken from
 * RingTokens and GraphiteTokens, so a token change there flows into every value here.
 */
package com.elverex.designkit.ui

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Sizes and colours of the unified circle grammar (round surfaces; phones override rows via [PhoneSurfaceDesign]). */
object MenuDesign {
    val ringNeutral = RingTokens.neutralRing
    /**
     * Also the colour circleBrandColor returns and, at 0.35 alpha, the default progress fill in
     * CircleLabelProgress.
     */
    val ringActive = GraphiteTokens.primary
    val overlayScrim = RingTokens.progressSurface.copy(alpha = 0.62f)

    val iconRingDiameter = 36.dp
    /**
     * circleProgressContour uses this as the stroke width of its progress arc.
     */
    val iconRingStroke = 2.dp
    val iconSize = 20.dp
    val iconTextGap = 10.dp
    val contourStroke = 1.5.dp
    val contourHairline = 1.dp
    val backDiameter = 36.dp
    /**
     * 12dp wider than the drawn back disc, so the touch area is larger than what is shown.
     */
    val backTouchTarget = 48.dp
    val backChevronSize = 18.dp
    val launcherDiameter = 64.dp
    val watchActionRingDiameter = 48.dp
    val statRingDiameter = 52.dp
    val cornerDiameter = 36.dp
    val stepperIconSize = 16.dp
    val stepperIconGap = 4.dp
    val rowPaddingH = 12.dp
    val rowPaddingV = 6.dp
    val roundTitleTopPadding = 12.dp
    val roundTitleHeight = 16.dp

    val titleSize = 14.sp
    val titleSizeNoIcon = 15.sp
    val titleTracking = 0.5.sp
    val subSize = 11.sp
    val rowCenterValueSize = 12.sp
    val statValueSize = 12.sp
    val stepperValueSize = 22.sp
    val textActionSize = 12.sp
    val textActionTracking = 2.sp
}
