package io.v1d.chathelper.companion

import kotlinx.coroutines.flow.FlowCollector

internal class Lambda11HeroFlowCollector<T>(private val downstream: FlowCollector<String>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Forwards only the hero string and drops the other fields.
        downstream.emit((value as io.v1d.chathelper.companion.ConnectionPresentation).hero)
    }
}
