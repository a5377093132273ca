/*
 * Lists the three surface classes: ROUND, PHONE_COMPACT and PHONE_WIDE.
 */
package com.elverex.designkit.ui

enum class CircleSurfaceClass {
    ROUND,
    PHONE_COMPACT,
    PHONE_WIDE,
}
