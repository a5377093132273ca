/*
 * Draws one composite icon by rendering each layer of a CircleIconStyle, in list order, as a
 * full-size CircleIcon inside a single Box, so later layers paint over earlier ones.
 */
package com.elverex.designkit.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun CircleStyledIcon(
    style: CircleIconStyle,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    strength: CircleAccentStrength = CircleAccentStrength.ACTIVE,
    tint: Color? = null,
) {
    Box(modifier = modifier) {
        // Read once for the whole Box, so every layer uses the same icon-set variant; a non-null
        // tint replaces each layer's accent color.
        val iconSetStyle = localCircleIconSetStyle.current
        // Layers are stacked; only the first one carries the content description.
        style.layers.forEachIndexed { index, layer ->
            CircleIcon(
                imageVector = circleIconVariant(layer.icon, iconSetStyle),
                contentDescription = contentDescription.takeIf { index == 0 },
                tint = tint ?: circleAccentColor(layer.accent, strength),
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}
