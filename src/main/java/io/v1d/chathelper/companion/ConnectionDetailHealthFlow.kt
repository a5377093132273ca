/*
 * Turns a ConnectionPresentation flow into a Health flow, handing every upstream item to a
 * ConnectionDetailHealthFlowCollector wrapped around the caller's collector.
 */
package io.v1d.chathelper.companion

import com.elverex.ringkit.data.Health

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionDetailHealthFlow(private val upstream: Flow<ConnectionPresentation>) :
    Flow<Health> {
    override suspend fun collect(collector: FlowCollector<Health>) {
        upstream.collect(ConnectionDetailHealthFlowCollector(collector))
    }
}
