/*
 * Wraps a view model as a no-argument function that clears its configuration when invoked.
 */
package io.v1d.chathelper.companion

/** Reference to [CompanionViewModel.clearConfiguration]. */
internal class ClearConfigurationAction(
    private val receiver: CompanionViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.clearConfiguration()
    }
}
