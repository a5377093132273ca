/*
 * Turns each companion state into gaps screen rows: entities with gaps become tappable warning
 * rows, otherwise one passive placeholder row is emitted.
 */
package io.v1d.chathelper.companion

import com.elverex.designkit.ui.RingIcons
import com.elverex.ringkit.ui.RowSpec

import java.util.Locale

import kotlinx.coroutines.flow.FlowCollector

internal class GapsScreenMapCollector(
    private val collector: FlowCollector<List<RowSpec>>,
    private val graph: CompanionScreenGraph,
) : FlowCollector<CompanionState> {
    override suspend fun emit(value: CompanionState) {
        // A missing snapshot counts as having no entities, so it also yields the placeholder row.
        val withGaps = snapshotFrom(value)?.entities.orEmpty().filter { it.gapCount > 0 }
        val rows = if (withGaps.isEmpty()) {
            listOf(passiveRow("no-gaps", "NO KNOWN GAPS", "All dated ranges connect."))
        } else {
            withGaps.map { entity ->
                val plural = if (entity.gapCount == 1) "" else "S"
                // For 3 gaps and 2 seams the subtitle reads "3 DATE GAPS · 2 MERGE SEAM".
                val seams = if (entity.seamCount > 0) " \u00b7 ${entity.seamCount} MERGE SEAM" else ""
                // Titles are uppercased in the root locale and cut to 48 characters.
                RowSpec(
                    "gap:${entity.id}",
                    entity.title.uppercase(Locale.ROOT).take(48),
                    "${entity.gapCount} DATE GAP$plural$seams",
                    RingIcons.warning,
                    onTap = GapsScreenRowAction(graph, entity),
                )
            }
        }
        collector.emit(rows)
    }
}
