package com.elverex.designkit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

/**
 * Sizes a box to the fixed component side and rescales its content through the local density
 * derived from the spec's [CircleContentScale].
 *
 * When [showBoundary] is set and the spec names a [CircleViewportBoundaryEdge], a hairline in
 * [MenuDesign.ringNeutral] is painted along that edge on top of the content.
 */
@Composable
public fun CircleComponentViewport(
    spec: CircleComponentViewportSpec,
    modifier: Modifier = Modifier,
    showBoundary: Boolean = true,
    content: @Composable () -> Unit,
) {
    // Read before the provider below overrides it, so the scale is applied to the surrounding
    // density and not compounded.
    val baseDensity = LocalDensity.current
    val contentScale = spec.contentScale.scaleFor(spec.sideDp)
    Box(
        modifier = modifier
            .size(spec.sideDp.dp),
    ) {
        // Only density is multiplied, so dp and sp sizes shrink or grow together. With base
        // density 2.0 and CanonicalFit(96f) at side 48, density becomes 1.0, and a 96.dp layout
        // fills the 48.dp box.
        CompositionLocalProvider(
            LocalDensity provides Density(
                density = baseDensity.density * contentScale,
                fontScale = baseDensity.fontScale,
            ),
        ) {
            Box(Modifier.fillMaxSize()) { content() }
        }
        // Drawn after the content so it paints on top, and outside the provider so its width uses
        // the unscaled density.
        if (showBoundary) spec.boundaryEdge?.let { edge ->
            when (edge) {
                CircleViewportBoundaryEdge.BOTTOM -> Box(
                    Modifier.align(Alignment.BottomCenter)
                        .fillMaxWidth().height(MenuDesign.contourHairline)
                        .background(MenuDesign.ringNeutral),
                )

                CircleViewportBoundaryEdge.END -> Box(
                    Modifier.align(Alignment.CenterEnd)
                        .fillMaxHeight().width(MenuDesign.contourHairline)
                        .background(MenuDesign.ringNeutral),
                )
            }
        }
    }
}
