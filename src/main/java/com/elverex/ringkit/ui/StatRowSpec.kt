package com.elverex.ringkit.ui

import androidx.compose.ui.graphics.vector.ImageVector
import com.elverex.ringkit.data.Health
import com.elverex.ringkit.data.SourceId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/** One stat ring of a [RingScreen.Hub]: live value and health, and the screen a tap opens. */
data class StatRowSpec(
    val id: SourceId,
    val icon: ImageVector,
    val label: String,
    val value: Flow<String>,
    val health: Flow<Health>,
    val iconRotation: Flow<Float> = flowOf(0f),
    val detail: () -> RingScreen,
)
