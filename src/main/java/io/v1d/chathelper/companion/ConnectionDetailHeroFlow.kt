/*
 * Exposes a String flow built from ConnectionPresentation items, which reach the caller only
 * through ConnectionDetailHeroFlowCollector.
 */
package io.v1d.chathelper.companion

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionDetailHeroFlow(private val upstream: Flow<ConnectionPresentation>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(ConnectionDetailHeroFlowCollector(collector))
    }
}
