package io.v1d.chathelper.companion

import com.elverex.ringkit.data.Progress

import kotlinx.coroutines.flow.FlowCollector

internal class Lambda11ProgressFlowCollector<T>(private val downstream: FlowCollector<Progress?>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // While refreshing, the value is always the fixed Progress(0, 1), so it never tracks a
        // real completion count.
        val progress = if ((value as io.v1d.chathelper.companion.ConnectionPresentation).refreshing) Progress(0, 1) else null
        downstream.emit(progress)
    }
}
