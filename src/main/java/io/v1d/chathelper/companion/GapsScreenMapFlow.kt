/*
 * Exposes the gaps screen rows as a flow: each collection maps every upstream state to rows whose
 * taps navigate through the given graph.
 */
package io.v1d.chathelper.companion

import com.elverex.ringkit.ui.RowSpec

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GapsScreenMapFlow(
    private val upstream: Flow<CompanionState>,
    private val graph: CompanionScreenGraph,
) : Flow<List<RowSpec>> {
    override suspend fun collect(collector: FlowCollector<List<RowSpec>>) {
        upstream.collect(GapsScreenMapCollector(collector, graph))
    }
}
