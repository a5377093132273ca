package com.elverex.designkit.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

data class MenuGridSpec(
    val columns: Int,
    val diameter: Dp,
    val horizontalGap: Dp,
    val verticalGap: Dp,
    val contentWidthFraction: Float,
    val contentMaxWidth: Dp?,
    val labelSize: TextUnit = 9.5.sp
) {
    init {
        // The range 0f..1f alone admits zero, so the second check narrows it to (0, 1]; NaN fails
        // both.
        require(contentWidthFraction in 0f..1f && contentWidthFraction > 0f) {
            "Menu content width fraction must be in (0, 1]"
        }
    }
}
