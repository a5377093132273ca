/*
 * Five row kinds; ordinals follow declaration order, INFORMATION being zero.
 */
package com.elverex.ringkit.ui

enum class RowKind { INFORMATION, ACTION, TOGGLE, CHOICE_OF_N, ADJUSTMENT }
