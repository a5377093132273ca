package com.elverex.designkit.ui

/**
 * How a circle gesture completed.
 */
internal enum class CircleGestureCompletion {
    NONE,
    TAP,
    LONG_PRESS,
}
