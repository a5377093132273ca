package com.elverex.ringkit.ui

import androidx.compose.runtime.mutableStateListOf

/** A stack of screens over [root]; [current] is Compose state, so a push or pop recomposes. */
class RingNavigator(root: RingScreen) {
    private val stack = mutableStateListOf(root)

    val current: RingScreen get() = stack.last()

    fun push(screen: RingScreen) {
        stack.add(screen)
    }

    /** Pops one screen; at the root nothing changes and the result is false. */
    fun pop(): Boolean {
        if (stack.size == 1) return false
        stack.removeAt(stack.lastIndex)
        return true
    }
}
