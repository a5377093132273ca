/*
 * Forwards the health of each incoming ConnectionPresentation to a downstream Health collector,
 * emitting once for each received item.
 */
package io.v1d.chathelper.companion

import com.elverex.ringkit.data.Health

import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionHealthFlowCollector(
    private val downstream: FlowCollector<Health>,
) : FlowCollector<ConnectionPresentation> {
    override suspend fun emit(value: ConnectionPresentation) {
        // Upstream waits here until downstream finishes.
        downstream.emit(value.health)
    }
}
