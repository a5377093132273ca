/*
 * Hands only the health of each received ConnectionPresentation to the downstream Health
 * collector, awaiting each emit before taking the next value.
 */
package io.v1d.chathelper.companion

import com.elverex.ringkit.data.Health

import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionDetailHealthFlowCollector(private val downstream: FlowCollector<Health>) :
    FlowCollector<ConnectionPresentation> {
    override suspend fun emit(value: ConnectionPresentation) {
        downstream.emit(value.health)
    }
}
