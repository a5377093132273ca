package io.v1d.chathelper.companion

import kotlin.jvm.internal.FunctionReferenceImpl

internal class RefreshReference(receiver: Any) :
    FunctionReferenceImpl(0, receiver, CompanionViewModel::class.java, "refresh", "refresh()V", 0),
    Function0<Unit> {
    /**
     * Throws ClassCastException if the receiver is not a CompanionViewModel.
     */
    override fun invoke() {
        (receiver as io.v1d.chathelper.companion.CompanionViewModel).refresh()
    }
}
