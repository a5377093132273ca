package io.v1d.chathelper.companion

import com.elverex.ringkit.data.Health

import kotlinx.coroutines.flow.FlowCollector

internal class Lambda11HealthFlowCollector<T>(private val downstream: FlowCollector<Health>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Same mapping as ConnectionHealthFlowCollector: passes the presentation's health on
        // unchanged.
        downstream.emit((value as io.v1d.chathelper.companion.ConnectionPresentation).health)
    }
}
