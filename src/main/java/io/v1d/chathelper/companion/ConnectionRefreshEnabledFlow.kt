/*
 * Wraps a presentation flow; each collection collects the upstream once and emits the inverse of
 * every value's refreshing flag.
 */
package io.v1d.chathelper.companion

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionRefreshEnabledFlow(
    private val upstream: Flow<ConnectionPresentation>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ConnectionRefreshEnabledCollector(collector))
    }
}
