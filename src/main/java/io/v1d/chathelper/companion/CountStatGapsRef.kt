/*
 * Exposes the graph's gaps screen as a no-argument function that calls gapsScreen on every
 * invocation.
 */
package io.v1d.chathelper.companion

import com.elverex.ringkit.ui.RingScreen

internal class CountStatGapsRef(
    private val receiver: CompanionScreenGraph,
) : () -> RingScreen.Rows {
    override fun invoke(): RingScreen.Rows = receiver.gapsScreen()
}
