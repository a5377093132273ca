package io.v1d.chathelper.companion

import com.elverex.ringkit.ui.RowSpec

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The people / entity list screen: one row per entity of the current snapshot,
 * or a single empty row when there is none.
 */
internal class PeopleScreenStateMap(
    private val upstream: Flow<CompanionState>,
    private val graph: CompanionScreenGraph,
) : Flow<List<RowSpec>> {
    /**
     * Every collection of this flow collects upstream anew and maps each state to a complete row
     * list.
     */
    override suspend fun collect(collector: FlowCollector<List<RowSpec>>) {
        upstream.collect(PeopleScreenStateMapCollector(collector, graph))
    }
}
