/*
 * Adapts a ConnectionPresentation flow into a String flow by routing upstream items through
 * ConnectionDetailFreshnessFlowCollector.
 */
package io.v1d.chathelper.companion

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionDetailFreshnessFlow(private val upstream: Flow<ConnectionPresentation>) :
    Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call starts a new upstream collection.
        upstream.collect(ConnectionDetailFreshnessFlowCollector(collector))
    }
}
