/*
 * Draws two picker screens. ColorPickerScreen sizes a settings grid from the surface layout and
 * density locals, then fills it with ColorSwatch rings, each reporting its colour and popping the
 * navigator on tap. ColorSwatch chains contour, tap handling and accessibility semantics on the
 * outer ring, then insets and clips an inner disc painted in the colour. DialPreviewScreen loads
 * the dial's foreground drawable once per context and paints it, inset, over a background-coloured
 * disc inside the surface's dial viewport.
 */
package com.elverex.ringkit.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elverex.designkit.R
import com.elverex.designkit.ui.CircleComponentViewport
import com.elverex.designkit.ui.LocalCircleMenuDensity
import com.elverex.designkit.ui.LocalCircleSurfaceLayout
import com.elverex.designkit.ui.MenuDesign
import com.elverex.designkit.ui.MenuGridRole
import com.elverex.designkit.ui.RingIcons
import com.elverex.designkit.ui.RingTokens
import com.elverex.designkit.ui.circleRingContour
import com.elverex.designkit.ui.circleSafeTap
import com.elverex.designkit.ui.menuGridSpec
import com.elverex.designkit.ui.rememberCircleActionFeedbackState

/** Swatches in the settings grid; a tap reports the colour and closes the picker. */
@Composable
internal fun ColorPickerScreen(s: RingScreen.ColorPicker, nav: RingNavigator) {
    // The same spec's diameter sizes each swatch below, so swatch size follows the grid chosen for
    // this surface and density.
    val grid = menuGridSpec(LocalCircleSurfaceLayout.current.surfaceClass, LocalCircleMenuDensity.current, MenuGridRole.SETTINGS)
    Column(Modifier.fillMaxSize(), Arrangement.Top, Alignment.CenterHorizontally) {
        ScreenTitle(s.title, icon = RingIcons.palette)
        Spacer(Modifier.height(8.dp))
        RingMenuGrid(s.choices, grid) { color ->
            ColorSwatch(color, color == s.selected, grid.diameter) {
                // onSelect runs before the pop, while the picker is still on the stack; if the
                // picker is the root, pop changes nothing and the picker stays shown.
                s.onSelect(color)
                nav.pop()
            }
        }
    }
}

/** A colour disc inside a ring; the selected swatch's ring is drawn in ink. */
@Composable
private fun ColorSwatch(color: Color, selected: Boolean, diameter: Dp, onTap: () -> Unit) {
    // One feedback state per swatch, remembered across recompositions and handed to circleSafeTap.
    val feedback = rememberCircleActionFeedbackState()
    // Modifier order matters: size, clip, contour, tap and semantics apply to the whole ring, then
    // padding of a sixth on each side leaves an inner disc two thirds wide, e.g. a 48dp ring gives
    // an 8dp inset and a 32dp colour disc.
    Box(
        Modifier
            .size(diameter)
            .clip(CircleShape)
            .circleRingContour(if (selected) RingTokens.ink else MenuDesign.ringNeutral)
            .circleSafeTap(feedback, onTap = onTap)
            .semantics {
                // Eight uppercase hex digits of the ARGB value, e.g. opaque red reads "#FFFF0000";
                // a negative Int still formats as its unsigned bits.
                contentDescription = "#%08X".format(color.toArgb())
                // this. is needed because the parameter named selected shadows the semantics
                // property.
                this.selected = selected
            }
            .padding(diameter / 6)
            .clip(CircleShape)
            .background(color),
    )
}

/** The canopy dial (background disc under its foreground art) in the surface's dial viewport. */
@Composable
internal fun DialPreviewScreen(s: RingScreen.DialPreview) {
    val context = LocalContext.current
    // getDrawable can return null, so the calls below use ?. and draw nothing then; keyed on
    // context, the drawable reloads only when the context changes.
    val foreground = remember(context) { context.getDrawable(R.drawable.canopy_dial_foreground) }
    Column(Modifier.fillMaxSize(), Arrangement.Top, Alignment.CenterHorizontally) {
        ScreenTitle(s.title)
        Spacer(Modifier.height(8.dp))
        CircleComponentViewport(LocalCircleSurfaceLayout.current.altitudeDialViewport) {
            // Clip and background fill the full disc, then padding insets the drawing area by
            // 24dp, so size inside the lambda is the padded size.
            Canvas(
                Modifier.fillMaxSize().clip(CircleShape)
                    .background(colorResource(R.color.canopy_dial_background))
                    .padding(24.dp),
            ) {
                drawIntoCanvas { canvas ->
                    foreground?.setBounds(0, 0, size.width.toInt(), size.height.toInt())
                    // An Android Drawable draws only on the platform canvas, hence nativeCanvas.
                    foreground?.draw(canvas.nativeCanvas)
                }
            }
        }
    }
}
