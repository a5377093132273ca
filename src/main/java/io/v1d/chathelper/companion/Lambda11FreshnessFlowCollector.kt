package io.v1d.chathelper.companion

import kotlinx.coroutines.flow.FlowCollector

internal class Lambda11FreshnessFlowCollector<T>(private val downstream: FlowCollector<String>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Suspends until downstream accepts the value, so a slow collector holds back upstream.
        downstream.emit((value as io.v1d.chathelper.companion.ConnectionPresentation).freshness)
    }
}
