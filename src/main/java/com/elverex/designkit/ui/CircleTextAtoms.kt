package com.elverex.designkit.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Scales [valueSp] by the current profile's atom scale and returns it as sp,
 * taking the current font scale into account.
 */
@Composable
internal fun circleFixedSp(valueSp: Float): TextUnit {
    val density = LocalDensity.current
    // The profile's atom scale is applied before the conversion sees the value. For example, 16
    // with an atom scale of 1.25 passes 20, together with the current font scale.
    val fixedSp = fixedCircleUiSp(valueSp * LocalCircleUiProfile.current.atomScale, density.fontScale)
    return fixedSp.sp
}

/**
 * Text atom for Circle surfaces, drawn in the GraphiteType sans family.
 *
 * - Sizes are scaled by the current [LocalCircleUiProfile] atom scale.
 * - [tabular] enables Android's `tnum` OpenType feature for aligned numbers.
 * - Font padding is disabled, so non-wrapping atoms should pass an explicit [lineHeight].
 */
@Composable
fun CircleText(
    text: String,
    color: Color,
    fontSize: Float,
    modifier: Modifier = Modifier,
    fontWeight: FontWeight = FontWeight.Normal,
    letterSpacing: Float = 0f,
    textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    tabular: Boolean = false,
    lineHeight: Float? = null,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
    /** true: the size follows the system font scale (still scaled by the atom scale). */
    applyFontScale: Boolean = false,
) {
    val fontFamily = GraphiteType.sans
    val fixedFontSize =
        if (applyFontScale) (fontSize * LocalCircleUiProfile.current.atomScale).sp else circleFixedSp(fontSize)
    // Only positive spacing is scaled and applied; zero or negative values fall back to
    // Unspecified, so the style's default tracking is used.
    val effectiveLetterSpacing = if (letterSpacing > 0f) circleFixedSp(letterSpacing) else TextUnit.Unspecified
    // A null line height stays Unspecified. A given one is scaled like the font size, so the two
    // keep their ratio.
    val effectiveLineHeight = lineHeight?.let { circleFixedSp(it) } ?: TextUnit.Unspecified
    BasicText(
        text = text,
        style = TextStyle(
            color = color,
            fontSize = fixedFontSize,
            fontWeight = fontWeight,
            fontFamily = fontFamily,
            fontFeatureSettings = if (tabular) "tnum" else null,
            letterSpacing = effectiveLetterSpacing,
            textAlign = textAlign ?: TextAlign.Unspecified,
            lineHeight = effectiveLineHeight,
            platformStyle = PlatformTextStyle(includeFontPadding = false),
        ),
        modifier = modifier,
        overflow = overflow,
        maxLines = maxLines,
        onTextLayout = onTextLayout,
    )
}

/**
 * Vector icon tinted with [tint].
 */
@Composable
fun CircleIcon(
    imageVector: ImageVector,
    contentDescription: String?,
    tint: Color,
    modifier: Modifier = Modifier,
) {
    // ColorFilter.tint defaults to SrcIn, so the vector's own colors are replaced by [tint]
    // wherever it has alpha.
    Image(
        painter = rememberVectorPainter(imageVector),
        contentDescription = contentDescription,
        colorFilter = ColorFilter.tint(tint),
        modifier = modifier,
    )
}
