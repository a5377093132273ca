package io.v1d.chathelper.companion

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class Lambda11DetailFlow(private val upstream: Flow<ConnectionPresentation>) :
    Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Upstream exceptions and cancellation reach the caller of collect unchanged.
        upstream.collect(Lambda11DetailFlowCollector(collector))
    }
}
