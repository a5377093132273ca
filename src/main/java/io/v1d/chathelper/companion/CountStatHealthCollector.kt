/*
 * Maps each companion state through contentHealth and emits the resulting Health downstream, one
 * output per input, in order.
 */
package io.v1d.chathelper.companion

import com.elverex.ringkit.data.Health

import kotlinx.coroutines.flow.FlowCollector

internal class CountStatHealthCollector(
    private val collector: FlowCollector<Health>,
) : FlowCollector<CompanionState> {
    override suspend fun emit(value: CompanionState) {
        collector.emit(contentHealth(value))
    }
}
