package io.v1d.chathelper.companion

import com.elverex.ringkit.data.Health

import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionHealthFlowCollector<T>(
    private val downstream: FlowCollector<Health>,
) : FlowCollector<T> {
    /**
     * The cast is unchecked, so an upstream value that is not a ConnectionPresentation throws
     * ClassCastException here.
     */
    override suspend fun emit(value: T) {
        downstream.emit((value as io.v1d.chathelper.companion.ConnectionPresentation).health)
    }
}
