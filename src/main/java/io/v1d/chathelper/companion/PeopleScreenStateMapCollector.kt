/*
 * Turns each companion state into the people screen's rows, one per entity of its snapshot, and
 * emits them downstream.
 */
package io.v1d.chathelper.companion

import com.elverex.ringkit.ui.RowSpec

import kotlinx.coroutines.flow.FlowCollector

internal class PeopleScreenStateMapCollector(
    private val collector: FlowCollector<List<RowSpec>>,
    private val graph: CompanionScreenGraph,
) : FlowCollector<CompanionState> {
    override suspend fun emit(value: CompanionState) {
        val snapshot = snapshotFrom(value)
        val rows = when {
            // A missing snapshot and an empty entity list both give a single emptyRow, so the
            // emitted list is never empty.
            snapshot == null || snapshot.entities.isEmpty() -> listOf(graph.emptyRow(value))
            else -> snapshot.entities.map { graph.entityRow(it) }
        }
        collector.emit(rows)
    }
}
