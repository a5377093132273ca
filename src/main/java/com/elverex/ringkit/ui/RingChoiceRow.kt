package com.elverex.ringkit.ui

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.elverex.designkit.ui.CircleAccent
import com.elverex.designkit.ui.CircleActionTiming
import com.elverex.designkit.ui.CircleChoiceIndicator
import com.elverex.designkit.ui.CircleChoiceState
import com.elverex.designkit.ui.CircleRingRow

/**
 * Toggle or choice-of-n row: [sub] names the selected one of [choices], and a tap, held for
 * [holdMs], selects the next one (after the last, the first). A toggle (OFF, ON) shows its ring in
 * the brand colour while ON; a choice-of-n row shows one dot per choice.
 */
@Composable
fun RingChoiceRow(
    title: String,
    sub: String,
    choices: List<String>,
    role: ChoiceRole?,
    onSelect: (Int) -> Unit,
    icon: ImageVector?,
    accent: CircleAccent,
    modifier: Modifier,
    holdMs: Long,
    timing: CircleActionTiming,
    trailingHint: String? = null,
) {
    val selected = choices.indexOf(sub)
    CircleRingRow(
        title = title,
        sub = sub,
        onClick = { onSelect((selected + 1) % choices.size) },
        vector = icon,
        modifier = modifier,
        checked = if (role == ChoiceRole.TOGGLE) selected == 1 else null,
        accent = accent,
        trailing = if (role == ChoiceRole.ONE_OF_N) {
            { CircleChoiceIndicator(CircleChoiceState(choices.size, selected), Modifier.size((choices.size * 5 + 5).dp, 7.dp)) }
        } else null,
        timing = timing,
        holdMs = holdMs,
        hint = trailingHint.orEmpty(),
    )
}
