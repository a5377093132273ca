/*
 * Hands only the hero text of each received ConnectionPresentation to the downstream String
 * collector, awaiting each emit in turn.
 */
package io.v1d.chathelper.companion

import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionDetailHeroFlowCollector(private val downstream: FlowCollector<String>) :
    FlowCollector<ConnectionPresentation> {
    override suspend fun emit(value: ConnectionPresentation) {
        downstream.emit(value.hero)
    }
}
