/*
 * Adapts the view model's refresh into a plain callback that delegates on each invocation.
 */
package io.v1d.chathelper.companion

internal class EmptyRowRefresh(
    private val receiver: CompanionViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.refresh()
    }
}
