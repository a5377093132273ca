/*
 * Lays out each ring screen for a phone. PhoneRingScreen reads the top of the navigator's stack,
 * puts a header with a back ring and the title above a body chosen by screen kind, and wires back
 * to pop the stack or leave. Adjustment screens skip this frame and draw themselves. Row screens
 * collect their flow of specs and stack one full-width row per spec in a scrolling column.
 */
package com.elverex.ringkit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Text
import com.elverex.designkit.ui.RingTokens

/** Phone layout of every screen kind: a [PhoneScreenHeader] whose back pops, or calls [onExit] at the root. */
@Composable
fun PhoneRingScreen(nav: RingNavigator, onExit: () -> Unit) {
    // Reading current here ties this composable to the navigator's state list, so every push or
    // pop redraws it with the new top screen.
    val current = nav.current
    // pop returns false only at the root, so onExit runs only when nothing is left to pop: with a
    // stack of Hub then Detail, back returns to Hub; with Hub alone, it calls onExit.
    val back = { if (!nav.pop()) onExit() }
    // Adjustment returns early with its own layout and no header. The Adjustment branch in the
    // when below is still needed, because a when over the sealed interface must cover every kind.
    if (current is RingScreen.Adjustment) return PhoneAdjustmentScreen(current, back)
    Column(Modifier.fillMaxSize().background(Color.Black)) {
        PhoneScreenHeader(current.title, back)
        // weight(1f) gives the body all the height left under the header, with content pinned to
        // the top centre.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
            when (current) {
                is RingScreen.Hub -> HubScreen(current, nav)
                is RingScreen.Detail -> DetailScreen(current)
                is RingScreen.Launcher -> LauncherScreen(current, nav, current.gridRole)
                is RingScreen.Rows -> PhoneRowsScreen(current, nav)
                is RingScreen.ColorPicker -> ColorPickerScreen(current, nav)
                is RingScreen.DialPreview -> DialPreviewScreen(current)
                is RingScreen.Adjustment -> Unit
            }
        }
    }
}

/** Back ring and one-line title across the top of a phone screen. */
@Composable
fun PhoneScreenHeader(title: String, onBack: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BackRing(onBack)
        Spacer(Modifier.width(12.dp))
        // One line with an ellipsis keeps a long title from wrapping and pushing the body down.
        Text(title, color = RingTokens.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** The rows of a [RingScreen.Rows] at full phone width, each drawn by [RowOfKind] as on the round list. */
@Composable
private fun PhoneRowsScreen(s: RingScreen.Rows, nav: RingNavigator) {
    // The initial empty list means the first frame draws no rows until the flow emits; each later
    // emission recomposes the list.
    val items by s.items.collectAsState(emptyList())
    // A plain Column with verticalScroll composes every row at once rather than lazily, so all
    // specs are laid out even when off screen.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
        items.forEach { spec ->
            val modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp)
            RowOfKind(s, spec, nav, modifier)
        }
    }
}
