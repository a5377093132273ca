/*
 * Holds one tappable header action: its icon, its label, its tap handler and its display state.
 */
package com.elverex.ringkit.ui

import androidx.compose.ui.graphics.vector.ImageVector
import com.elverex.designkit.ui.CircleAccent
import com.elverex.designkit.ui.CircleActionTiming
import com.elverex.designkit.ui.ringIconAccent

data class PhoneHeaderAction(
    val icon: ImageVector,
    val label: String,
    val contentDescription: String = label,
    val active: Boolean = false,
    val enabled: Boolean = true,
    val accent: CircleAccent = ringIconAccent(icon),
    val timing: CircleActionTiming = CircleActionTiming.DELIBERATE,
    val onTap: () -> Unit,
)
