/*
 * Wraps a screen graph as a no-argument function that builds its settings screen on each call.
 */
package io.v1d.chathelper.companion

import com.elverex.ringkit.ui.RingScreen

/** Reference to [CompanionScreenGraph.settingsScreen]. */
internal class SettingsScreenFunction(
    private val receiver: CompanionScreenGraph,
) : () -> RingScreen.Rows {
    override fun invoke(): RingScreen.Rows = receiver.settingsScreen()
}
