/*
 * Forwards each connection presentation downstream as true only while that presentation is not
 * refreshing.
 */
package io.v1d.chathelper.companion

import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionRefreshEnabledCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<ConnectionPresentation> {
    override suspend fun emit(value: ConnectionPresentation) {
        collector.emit(!value.refreshing)
    }
}
