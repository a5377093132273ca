package com.elverex.designkit.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.elverex.designkit.R

/** Base palette of the dark Graphite theme; [RingTokens] and [MenuDesign] derive from it. */
object GraphiteTokens {
    val ink = Color(0xFFECEEF0)
    val muted = Color(0xFF9BA3AB)
    val faint = Color(0xFF5E666E)
    val green = Color(0xFF5CCB7E)
    val orange = Color(0xFFF0A03C)
    val red = Color(0xFFEE5B5B)
    val primary = Color(0xFF4FB8F0)
    val surface = Color(0xFF1B1E21)
    val surfaceStrong = Color(0xFF272B30)
}

/** Type families of the Graphite theme. */
object GraphiteType {
    val sans = FontFamily(Font(R.font.onest))
}
