@file:JvmName("MenuGridSpecKt")

package com.elverex.designkit.ui

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Static local: providing a new value recomposes the whole subtree. REGULAR applies when no
 * provider is present.
 */
val LocalCircleMenuDensity = staticCompositionLocalOf { CircleMenuDensity.REGULAR }

fun menuGridSpec(
    surface: CircleSurfaceClass,
    density: CircleMenuDensity,
    role: MenuGridRole
): MenuGridSpec = when (surface) {
    // Round surfaces ignore density and always get the three-column RoundTrio.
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
