/*
 * Exposes the graph's people screen as a no-argument function that calls peopleScreen on every
 * invocation.
 */
package io.v1d.chathelper.companion

import com.elverex.ringkit.ui.RingScreen

internal class CountStatPeopleRef(
    private val receiver: CompanionScreenGraph,
) : () -> RingScreen.Rows {
    override fun invoke(): RingScreen.Rows = receiver.peopleScreen()
}
