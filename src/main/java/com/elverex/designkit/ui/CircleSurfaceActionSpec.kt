/*
 * Holds an action's id and label, plus an optional active flag defaulting to null.
 */
package com.elverex.designkit.ui

data class CircleSurfaceActionSpec(
    val id: String,
    val label: String,
    val active: Boolean? = null,
)
