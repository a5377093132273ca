/*
 * Describes a menu grid's columns, item diameter, spacing, width limits and label size, and picks
 * the catalog entry for a surface class and density.
 */
package com.elverex.designkit.ui

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

data class MenuGridSpec(
    val columns: Int,
    val diameter: Dp,
    val horizontalGap: Dp,
    val verticalGap: Dp,
    val contentWidthFraction: Float,
    val contentMaxWidth: Dp?,
    val labelSize: TextUnit = 9.5.sp
) {
    init {
        // Accepts fractions above zero up to one: 0.75 and 1.0 pass, while 0 or 1.2 throws
        // IllegalArgumentException when the spec is constructed.
        require(contentWidthFraction in 0f..1f && contentWidthFraction > 0f) {
            "Menu content width fraction must be in (0, 1]"
        }
    }
}

/**
 * Reads as REGULAR wherever no value is provided higher in the composition.
 */
val LocalCircleMenuDensity = staticCompositionLocalOf { CircleMenuDensity.REGULAR }

fun menuGridSpec(
    surface: CircleSurfaceClass,
    density: CircleMenuDensity,
    role: MenuGridRole
): MenuGridSpec = when (surface) {
    // Round surfaces get RoundTrio whatever the density.
    CircleSurfaceClass.ROUND -> MenuGridCatalog.RoundTrio
    CircleSurfaceClass.PHONE_COMPACT -> when (density) {
        CircleMenuDensity.REGULAR -> MenuGridCatalog.PhoneRegular
        CircleMenuDensity.COMPACT -> MenuGridCatalog.PhoneCompact
    }

    CircleSurfaceClass.PHONE_WIDE -> when (density) {
        CircleMenuDensity.REGULAR -> MenuGridCatalog.WideRegular
        CircleMenuDensity.COMPACT -> MenuGridCatalog.WideCompact
    }
}
