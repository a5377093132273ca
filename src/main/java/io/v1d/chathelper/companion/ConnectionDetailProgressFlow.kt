/*
 * Derives a nullable Progress flow from a ConnectionPresentation flow; downstream collectors see
 * only what ConnectionDetailProgressFlowCollector passes on.
 */
package io.v1d.chathelper.companion

import com.elverex.ringkit.data.Progress

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionDetailProgressFlow(private val upstream: Flow<ConnectionPresentation>) :
    Flow<Progress?> {
    /**
     * Nothing upstream runs until this is called.
     */
    override suspend fun collect(collector: FlowCollector<Progress?>) {
        upstream.collect(ConnectionDetailProgressFlowCollector(collector))
    }
}
