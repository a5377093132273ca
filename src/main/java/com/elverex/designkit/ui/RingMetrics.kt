package com.elverex.designkit.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Gemensamma geometridefaults för alla stroke-ikoner. Alla default-fraktioner samlade här så
 * storleken är konsekvent mellan ikonkategorierna.
 */
internal object RingMetrics {
    /** Ikonens storlek som andel av ramen. */
    const val IconFraction = 0.43f

    /** Ikonandel för mätdata-/status-tiles, något mindre än [IconFraction]. */
    const val StatIconFraction = 0.34f

    /** Gemensam stroke-bredd. */
    val strokeWidth: Dp = 2.5.dp
}
