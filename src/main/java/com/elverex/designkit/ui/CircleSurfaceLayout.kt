package com.elverex.designkit.ui

/**
 * Layout values for a Circle surface class: the maximum content width and
 * the viewport used by the altitude dial.
 */
data class CircleSurfaceLayout(
    val surfaceClass: CircleSurfaceClass,
    val contentMaxWidthDp: Float,
    val altitudeDialViewport: CircleComponentViewportSpec,
)
