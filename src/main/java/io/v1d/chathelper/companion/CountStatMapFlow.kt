/*
 * Turns companion states into count text: each state yields the count function's result for its
 * snapshot as an integer string, or an en dash.
 */
package io.v1d.chathelper.companion

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CountStatMapFlow(
    private val upstream: Flow<CompanionState>,
    private val count: (CompanionSnapshot) -> Number,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(CountStatMapCollector(collector, count))
    }
}
