/*
 * Maps a ConnectionPresentation flow to a Health flow: ConnectionHealthFlowCollector forwards each
 * item's health field, so one upstream item yields one Health.
 */
package io.v1d.chathelper.companion

import com.elverex.ringkit.data.Health

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionHealthFlow(private val upstream: Flow<ConnectionPresentation>) :
    Flow<Health> {
    override suspend fun collect(collector: FlowCollector<Health>) {
        upstream.collect(ConnectionHealthFlowCollector(collector))
    }
}
