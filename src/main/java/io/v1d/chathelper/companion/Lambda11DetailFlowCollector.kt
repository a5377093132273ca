package io.v1d.chathelper.companion

import kotlinx.coroutines.flow.FlowCollector

internal class Lambda11DetailFlowCollector<T>(private val downstream: FlowCollector<String>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Emits detail for every presentation, even when it equals the previous one.
        downstream.emit((value as io.v1d.chathelper.companion.ConnectionPresentation).detail)
    }
}
