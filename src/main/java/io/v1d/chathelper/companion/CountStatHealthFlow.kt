/*
 * Derives a Health flow from a companion state flow; collecting it collects the upstream and
 * converts every state with contentHealth.
 */
package io.v1d.chathelper.companion

import com.elverex.ringkit.data.Health

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CountStatHealthFlow(
    private val upstream: Flow<CompanionState>,
) : Flow<Health> {
    override suspend fun collect(collector: FlowCollector<Health>) {
        upstream.collect(CountStatHealthCollector(collector))
    }
}
