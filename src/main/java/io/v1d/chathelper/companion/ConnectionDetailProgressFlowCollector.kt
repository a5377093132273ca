/*
 * Emits Progress(0, 1) downstream for each received ConnectionPresentation whose refreshing flag
 * is true, and null for every other one.
 */
package io.v1d.chathelper.companion

import com.elverex.ringkit.data.Progress

import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionDetailProgressFlowCollector(private val downstream: FlowCollector<Progress?>) :
    FlowCollector<ConnectionPresentation> {
    override suspend fun emit(value: ConnectionPresentation) {
        downstream.emit(if (value.refreshing) Progress(0, 1) else null)
    }
}
