/*
 * Lays out a list of items as a horizontally centred grid, splitting it into rows of spec.columns
 * cells of equal weight. A short final row is padded on both sides with weighted spacers.
 * CircleGrid feeds this grid CircleUiModel items and draws each one as an IconRing sized by the
 * same spec.
 */
package com.elverex.ringkit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.elverex.designkit.ui.MenuGridSpec

/**
 * Returns spec.contentWidthFraction unchanged; the Column uses it as the share of the capped width
 * that the grid fills.
 */
fun resolvedCircleGridWidthFraction(spec: MenuGridSpec): Float = spec.contentWidthFraction

@Composable
fun <T> RingMenuGrid(items: List<T>, spec: MenuGridSpec, itemContent: @Composable (T) -> Unit) {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        // A null contentMaxWidth gives a plain Modifier, so the grid has no width cap; the outer
        // TopCenter Box centres the capped box.
        val contentMaxWidthModifier = spec.contentMaxWidth?.let { Modifier.widthIn(max = it) } ?: Modifier
        Box(modifier = Modifier.then(contentMaxWidthModifier).fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
            Column(
                modifier = Modifier.fillMaxWidth(resolvedCircleGridWidthFraction(spec)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // chunked throws if spec.columns is not positive, and an empty list yields no
                // rows.
                items.chunked(spec.columns).forEach { row ->
                    // Centrera rad med färre items e.g. sista rad med 1 item centreras under 2 ovan.
                    val emptySlots = spec.columns - row.size
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(spec.horizontalGap),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // With 3 columns and a 1-item row, emptySlots is 2, so each spacer has
                        // weight 1 and the item sits in the middle third; spacedBy also puts gaps
                        // around the spacers.
                        if (emptySlots > 0) Spacer(Modifier.weight(emptySlots / 2f))
                        row.forEach { item ->
                            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopCenter) {
                                itemContent(item)
                            }
                        }
                        if (emptySlots > 0) Spacer(Modifier.weight(emptySlots / 2f))
                    }
                    // A gap follows every row, including the last.
                    Spacer(Modifier.height(spec.verticalGap))
                }
            }
        }
    }
}

@Composable
fun CircleGrid(items: List<CircleUiModel>, spec: MenuGridSpec) {
    // Each model field maps straight to IconRing, while diameter and labelSize come from the spec,
    // so all cells share one size.
    RingMenuGrid(items = items, spec = spec) { item ->
        IconRing(
            icon = item.icon,
            label = item.label,
            onClick = item.onTap,
            diameter = spec.diameter,
            active = item.active,
            ringColor = item.accent,
            sub = item.sub,
            labelSize = spec.labelSize,
        )
    }
}
