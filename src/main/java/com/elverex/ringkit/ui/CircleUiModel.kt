package com.elverex.ringkit.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** One ring of a [CircleGrid]; a non-null [accent] paints its rim. */
data class CircleUiModel(
    val icon: ImageVector,
    val label: String,
    val onTap: () -> Unit,
    val active: Boolean? = null,
    val accent: Color? = null,
    val sub: String? = null,
)
