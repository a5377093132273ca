/*
 * Builds a String flow from a ConnectionPresentation flow, wrapping each caller's collector in
 * ConnectionDetailSubFlowCollector.
 */
package io.v1d.chathelper.companion

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionDetailSubFlow(private val upstream: Flow<ConnectionPresentation>) :
    Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(ConnectionDetailSubFlowCollector(collector))
    }
}
