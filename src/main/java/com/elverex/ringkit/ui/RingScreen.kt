package com.elverex.ringkit.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.elverex.designkit.ui.MenuGridRole
import com.elverex.ringkit.data.Health
import com.elverex.ringkit.data.Progress
import com.elverex.ringkit.data.SourceId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/** One screen of the ring UI; [RingNavigator] stacks them and [RenderRingScreen] draws the top one. */
sealed interface RingScreen {
    val title: String

    /** Stat rings in rows of three, each opening its detail, and an optional corner button. */
    data class Hub(
        override val title: String,
        val rows: List<StatRowSpec>,
        val corner: LaunchSpec? = null,
    ) : RingScreen

    /** One source in full: hero value, sub line, freshness coloured by health, actions and refresh. */
    data class Detail(
        override val title: String,
        val icon: ImageVector?,
        val source: SourceId,
        val hero: Flow<String>,
        val sub: Flow<String>,
        val freshness: Flow<String>,
        val health: Flow<Health>,
        val progress: Flow<Progress?> = flowOf(null),
        val actions: List<ActionSpec> = emptyList(),
        val onRefresh: (() -> Unit)? = null,
        val refreshEnabled: Flow<Boolean>? = null,
    ) : RingScreen

    sealed interface Menu : RingScreen

    /** A grid of launch rings laid out by [gridRole]. */
    data class Launcher(
        override val title: String,
        val entries: List<LaunchSpec>,
        val gridRole: MenuGridRole,
    ) : Menu

    /** A scrolling list of rows; each row's kind follows from its fields ([rowKind]). */
    data class Rows(override val title: String, val items: Flow<List<RowSpec>>) : Menu

    /** The − / + stepper for one adjustment row, kept live by [row] (see [Rows.adjustmentScreen]). */
    data class Adjustment(
        override val title: String,
        val initial: RowSpec,
        val row: Flow<RowSpec>,
    ) : RingScreen

    /** Colour swatches; a tap reports the colour to [onSelect] and closes the picker. */
    data class ColorPicker(
        override val title: String,
        val choices: List<Color>,
        val selected: Color? = null,
        val onSelect: (Color) -> Unit,
    ) : RingScreen

    /** The dial drawn in the surface's altitude-dial viewport. */
    data class DialPreview(override val title: String) : RingScreen
}
