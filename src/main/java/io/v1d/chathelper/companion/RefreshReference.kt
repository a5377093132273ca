/*
 * Wraps a CompanionViewModel as a no-argument function that triggers refresh.
 */
package io.v1d.chathelper.companion

/** Reference to [CompanionViewModel.refresh]. */
internal class RefreshReference(private val receiver: CompanionViewModel) : () -> Unit {
    override fun invoke() {
        receiver.refresh()
    }
}
