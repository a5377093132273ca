package com.elverex.ringkit.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.elverex.designkit.ui.CircleIconRing
import com.elverex.designkit.ui.CircleLabelProgress
import com.elverex.designkit.ui.MenuDesign
import com.elverex.designkit.ui.RingTokens
import com.elverex.ringkit.data.Health
import com.elverex.ringkit.data.Progress

/** The status colour of [health]: green, orange, red, or the faint off tone. */
fun ringColor(health: Health): Color = when (health) {
    Health.FRESH -> RingTokens.fresh
    Health.AGING -> RingTokens.aging
    Health.BROKEN -> RingTokens.broken
    Health.OFF -> RingTokens.off
}

/**
 * Label progress of measured work: a progress with a positive total shows its done share (clamped
 * to 0..1); without one, or with nothing done yet, [busy] work shows as indeterminate and idle work
 * shows none.
 */
fun Progress?.measuredWorkLabelProgress(busy: Boolean): CircleLabelProgress? = when {
    this != null && total > 0 && (done > 0 || !busy) -> CircleLabelProgress.Determinate((done.toFloat() / total).coerceIn(0f, 1f))
    busy -> CircleLabelProgress.Indeterminate
    else -> null
}

/** A hub stat: the icon over its value, the rim in the health colour, the label below. */
@Composable
fun StatRing(
    icon: ImageVector,
    rotation: Float,
    value: String,
    health: Health,
    label: String,
    onTap: () -> Unit,
    diameter: Dp = MenuDesign.statRingDiameter,
) = CircleIconRing(
    icon, label, onTap,
    diameter = diameter,
    statValue = value,
    iconColorOverride = ringColor(health),
    iconRotationDeg = rotation,
)

/** A launch ring: icon circle with [label] (and [sub]) below; [ringColor] paints the whole rim. */
@Composable
fun IconRing(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    diameter: Dp = MenuDesign.launcherDiameter,
    active: Boolean? = null,
    ringColor: Color? = null,
    sub: String? = null,
    labelSize: TextUnit = 9.5.sp,
) = CircleIconRing(
    icon, label, onClick,
    diameter = diameter,
    active = active,
    labelFontSize = labelSize,
    iconColorOverride = ringColor,
    subtitleText = sub,
)
