/*
 * Renders a menu section as a bold, muted label above a grid of ring-shaped option buttons. The
 * section resolves an EdgeMenuLayout from the surface class and menu density composition locals
 * unless one is passed. It then hands the options, layout and tap handler to the row renderer,
 * which draws each option as a CircleIconRing; by default a tap calls the option's own onTap.
 */
package com.elverex.ringkit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.elverex.designkit.ui.CircleIconRing
import com.elverex.designkit.ui.CircleText
import com.elverex.designkit.ui.EdgeMenuDesign
import com.elverex.designkit.ui.EdgeMenuLayout
import com.elverex.designkit.ui.GraphiteTokens
import com.elverex.designkit.ui.LocalCircleMenuDensity
import com.elverex.designkit.ui.LocalCircleSurfaceLayout

/**
 * Renderer för [EdgeMenuSection] — designens raster, ikoncirkeln och
 * sektionsetiketten.
 */
@Composable
internal fun CircleMenuOptionSection(
    section: EdgeMenuSection,
    modifier: Modifier = Modifier,
    layout: EdgeMenuLayout = EdgeMenuDesign.optionLayout(
        LocalCircleSurfaceLayout.current.surfaceClass,
        LocalCircleMenuDensity.current
    ),
    onOptionTap: (EdgeMenuOption) -> Unit = { it.onTap() }
) {
    // Centering horizontally keeps a short last row under the middle of the full rows.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Line height is the label size plus 3, so an 11 label gets 14; the half-gap top padding
        // matches the half gap each row adds.
        CircleText(
            text = section.label,
            color = GraphiteTokens.muted,
            fontSize = layout.sectionLabelSizeSp,
            modifier = Modifier.padding(top = layout.verticalGap / 2),
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.8f,
            lineHeight = layout.sectionLabelSizeSp + 3f
        )

        CircleMenuOptionRows(
            options = section.options,
            layout = layout,
            onOptionTap = onOptionTap
        )
    }
}

/**
 * Lays out options row by row; an empty list draws no rows.
 */
@Composable
internal fun CircleMenuOptionRows(
    options: List<EdgeMenuOption>,
    layout: EdgeMenuLayout,
    onOptionTap: (EdgeMenuOption) -> Unit
) {
    // Seven options with three columns give rows of 3, 3 and 1; chunked throws unless columns is
    // positive. Half-gap padding above and below each row puts a full gap between neighbours.
    options.chunked(layout.columns).forEach { rowOptions ->
        Row(
            modifier = Modifier.padding(vertical = layout.verticalGap / 2),
            horizontalArrangement = Arrangement.spacedBy(layout.horizontalGap),
            verticalAlignment = Alignment.Top
        ) {
            // Keying remember on handler and option rebuilds the tap lambda only when either one
            // changes.
            rowOptions.forEach { option ->
                CircleIconRing(
                    icon = option.icon,
                    label = option.label,
                    onTap = remember(onOptionTap, option) { { onOptionTap(option) } },
                    diameter = layout.ringDiameter,
                    active = option.active,
                    labelFontSize = layout.labelSizeSp.sp,
                    state = option.choiceState,
                    timing = option.timing
                )
            }
        }
    }
}
