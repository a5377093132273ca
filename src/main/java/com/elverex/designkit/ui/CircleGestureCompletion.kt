package com.elverex.designkit.ui

/**
 * How a circle gesture completed.
 */
private enum class CircleGestureCompletion {
    /**
     * Private to this file, so only code in this file can use these values.
     */
    NONE,
    TAP,
    LONG_PRESS,
}
