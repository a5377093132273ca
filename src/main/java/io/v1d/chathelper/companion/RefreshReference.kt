package io.v1d.chathelper.companion

internal class RefreshReference(private val receiver: Any) : () -> Unit {
    /**
     * Throws ClassCastException if the receiver is not a CompanionViewModel.
     */
    override fun invoke() {
        (receiver as io.v1d.chathelper.companion.CompanionViewModel).refresh()
    }
}
