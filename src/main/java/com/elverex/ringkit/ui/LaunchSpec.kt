/*
 * Describes one launch entry: an icon, a label, a screen factory that may return null, an optional
 * action, and state flows.
 */
package com.elverex.ringkit.ui

import androidx.compose.ui.graphics.vector.ImageVector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

data class LaunchSpec(
    val icon: ImageVector,
    val label: String,
    val open: () -> RingScreen?,
    val run: (() -> Unit)? = null,
    val active: Flow<Boolean?> = flowOf(null),
    val liveLabel: Flow<String?>? = null,
)
