package io.v1d.chathelper.companion

import kotlinx.coroutines.flow.FlowCollector

internal class CountStatMapCollector(
    private val collector: FlowCollector<String>,
    private val count: (CompanionSnapshot) -> Number,
) : FlowCollector<CompanionState> {
    /**
     * toInt truncates fractions toward zero, so a count of 2.9 shows as 2.
     */
    override suspend fun emit(value: CompanionState) {
        // An en dash stands in for the count while no snapshot is available.
        collector.emit(snapshotFrom(value)?.let { count(it).toInt().toString() } ?: "\u2013")
    }
}
