package com.elverex.ringkit.ui

import androidx.compose.ui.unit.Dp

/**
 * Start and end are separate values so a row can be inset unevenly.
 */
data class RingRowHorizontalInsets(val start: Dp, val end: Dp)
