/*
 * Picks a layout from the ambient circle surface class: anything other than a round surface gets
 * the phone screen, while a round surface gets a full-size box drawn with the circle menu canvas.
 * Inside that box, the navigator's current screen chooses which screen composable to show.
 */
package com.elverex.ringkit.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.elverex.designkit.ui.CircleSurfaceClass
import com.elverex.designkit.ui.circleMenuCanvas
import com.elverex.designkit.ui.LocalCircleSurfaceLayout

private const val MAX_GRID_MENU_ITEMS = 9

@Composable
fun RenderRingScreen(nav: RingNavigator, onExit: () -> Unit) {
    // Non-round surfaces fall back to the phone layout.
    if (LocalCircleSurfaceLayout.current.surfaceClass != CircleSurfaceClass.ROUND) {
        PhoneRingScreen(nav, onExit)
        // Without this return, non-round surfaces would also compose the round canvas below the
        // phone screen.
        return
    }
    // Copying the screen to a local val lets each when branch smart-cast it to its subtype.
    val current = nav.current
    Box(
        modifier = Modifier
            .fillMaxSize()
            .circleMenuCanvas(),
        contentAlignment = Alignment.TopStart,
    ) {
        when (current) {
            is RingScreen.Hub -> HubScreen(current, nav)
            is RingScreen.Detail -> DetailScreen(current)
            is RingScreen.Menu -> MenuScreen(current, nav)
            is RingScreen.Adjustment -> RingAdjustmentScreen(current)
            is RingScreen.ColorPicker -> ColorPickerScreen(current, nav)
            is RingScreen.DialPreview -> DialPreviewScreen(current)
        }
    }
}
