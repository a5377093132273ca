package com.elverex.ringkit.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.wear.compose.material.Icon
import androidx.wear.compose.material.Text

import com.elverex.designkit.ui.CircleAccent
import com.elverex.designkit.ui.CircleActionTiming
import com.elverex.designkit.ui.CircleBackDisc
import com.elverex.designkit.ui.CircleLabelProgress
import com.elverex.designkit.ui.CircleRingRow
import com.elverex.designkit.ui.CircleRingRowContent
import com.elverex.designkit.ui.MenuDesign
import com.elverex.designkit.ui.RingTokens
import com.elverex.designkit.ui.circleBrandColor
import com.elverex.designkit.ui.circleLabelProgress
import com.elverex.designkit.ui.circleSafeTap
import com.elverex.designkit.ui.rememberCircleActionCueController
import com.elverex.designkit.ui.rememberCircleActionFeedbackState
import com.elverex.designkit.ui.ringIconAccent

/** The back control.
 *
 * **Tap** (`holdMs == null`, or a disabled back) — a plain tap fires [onBack].
 *
 * **Press-and-hold** (`holdMs != null` and [enabled]) — the hold fill runs over [holdMs] and
 * [onBack] is the hold's action. [onProgress] is forwarded the hold progress. The visual is the
 * same centered chevron disc on both paths. */
@Composable
fun BackRing(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    scrim: Boolean = false,
    diameter: Dp = MenuDesign.backDiameter,
    holdMs: Long? = null,
    onProgress: ((Float?) -> Unit)? = null,
) {
    // The hold path needs a hold duration and an enabled back; otherwise a plain tap-back.
    if (holdMs != null && enabled) {
        // Only this path reports hold progress; onProgress is never called on the tap path.
        HoldBackRing(onBack, scrim, diameter, holdMs, onProgress, modifier)
    } else {
        // A disabled back with a hold duration still lands here, as a disabled tap that never
        // fires onBack.
        TapBackRing(onBack, enabled, scrim, diameter, modifier)
    }
}

/** Tap-to-back path. */
@Composable
private fun TapBackRing(
    onTap: () -> Unit, enabled: Boolean, scrim: Boolean, diameter: Dp, modifier: Modifier,
) {
    // One feedback state is shared by the tap modifier and the disc, so the disc's pressed look
    // follows the actual touch.
    val feedback = rememberCircleActionFeedbackState()
    // The layout takes only diameter; the inner hit area is at least backTouchTarget and may spill
    // past these bounds, centered, so a small disc keeps a usable touch size.
    Box(modifier.size(diameter), contentAlignment = Alignment.Center) {
        Box(
            Modifier
                .requiredSize(maxOf(diameter, MenuDesign.backTouchTarget))
                .clip(CircleShape)
                .circleSafeTap(
                    feedback = feedback,
                    enabled = enabled,
                    onTap = onTap,
                ),
        )
        // The disc is drawn at diameter, not at the larger touch size.
        BackDisc(enabled, feedback.pressed, scrim, diameter)
    }
}

/** Press-and-hold-to-back path. */
@Composable
private fun HoldBackRing(
    onHold: () -> Unit, scrim: Boolean, diameter: Dp, holdMs: Long,
    onProgress: ((Float?) -> Unit)?, modifier: Modifier,
) {
    // Set while the hold fill reports progress; drives the pressed look of the disc.
    val holding = remember { mutableStateOf(false) }
    // Remembered per `onProgress` so the fill gets the same callback across recompositions.
    val progressFeedback: (Float?) -> Unit = remember(onProgress) {
        { p: Float? ->
            holding.value = p != null
            // holding is updated before forwarding, so the disc drops its pressed look as soon as
            // a null (no hold) progress arrives.
            onProgress?.invoke(p)
        }
    }
    // Same sizing rule as the tap path: the hit area is max(diameter, backTouchTarget) inside a
    // diameter-sized layout.
    Box(modifier.size(diameter), contentAlignment = Alignment.Center) {
        // Transparent fill and background with no padding: the back disc carries the visuals and
        // the hold progress is reported through [onProgress].
        HoldFillBox(
            onHold = onHold,
            Color.Transparent,
            Color.Transparent,
            CircleShape,
            modifier = Modifier.requiredSize(maxOf(diameter, MenuDesign.backTouchTarget)),
            holdMs = holdMs,
            horizontalPadding = 0.dp,
            verticalPadding = 0.dp,
            feedback = HoldProgressFeedback.External(progressFeedback),
        ) {
            // Hard-coded true because this path is only reached when the back is enabled.
            BackDisc(enabled = true, isPressed = holding.value, scrim = scrim, diameter = diameter)
        }
    }
}

/** The back disc + chevron, drawn at [diameter]. */
@Composable
private fun BackDisc(enabled: Boolean, isPressed: Boolean, scrim: Boolean, diameter: Dp) = CircleBackDisc(
    enabled = enabled,
    pressed = isPressed,
    filled = scrim,
    diameter = diameter,
    iconSize = MenuDesign.backChevronSize,
    pressedScale = 0.93f,
    fillColor = MenuDesign.overlayScrim,
)

/** Tap-target text action — bold caption text with wide tracking. */
@Composable
fun TextAction(
    text: String, onTap: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true,
    progress: CircleLabelProgress? = null,
) {
    // `pressed` drives the label progress below.
    val feedback = rememberCircleActionFeedbackState()
    // Clip comes before the tap so press feedback stays inside the rounded corners, and padding
    // comes after it so the padded area is tappable too.
    Box(
        modifier
            .clip(RoundedCornerShape(8.dp))
            .circleSafeTap(feedback = feedback, enabled = enabled, onTap = onTap)
            .padding(horizontal = 18.dp, vertical = 7.dp),
        contentAlignment = Alignment.Center,
    ) {
        // A disabled action keeps its text but switches to the neutral ring color.
        val color = if (enabled) RingTokens.dim else RingTokens.neutralRing
        Text(
            text, modifier = Modifier.circleLabelProgress(progress, feedback.pressed),
            color = color,
            fontSize = MenuDesign.textActionSize,
            fontWeight = FontWeight.Bold,
            letterSpacing = MenuDesign.textActionTracking
        )
    }
}

/** Tappable ring row: [title] and [sub] with an optional [icon] ring and [leading]/[trailing] slots.
 *
 * [hold] = true swaps the tap for a press-and-hold fill over [holdMs] (requires [onAction]); the
 * hold confirms the icon's cue, if any, and then runs [onAction]. Without [labelProgress] the live
 * hold progress is shown as the label progress. [onSecondary], [timing] and [ringHoldMs] are not
 * used in hold mode. */
@Composable
fun RingRow(
    title: String,
    sub: String,
    onAction: (() -> Unit)?,
    // Null → the title-only tile.
    icon: ImageVector? = null,
    modifier: Modifier = Modifier,
    hold: Boolean = false,
    holdMs: Long = 900L,
    onSecondary: (() -> Unit)? = null,
    ringActive: Boolean? = null,
    accent: CircleAccent = ringIconAccent(icon),
    labelProgress: CircleLabelProgress? = null,
    leading: @Composable (() -> Unit)? = null,
    trailing: @Composable (() -> Unit)? = null,
    centerValue: String? = null,
    timing: CircleActionTiming = CircleActionTiming.DELIBERATE,
    ringHoldMs: Long = timing.holdMs,
    cueText: String = "",
) {
    if (hold) {
        // Throws IllegalArgumentException during composition when a hold row has no action.
        require(onAction != null) { "A hold row requires an action" }
        val accentColor = circleBrandColor()
        // The live hold progress [0..1], hoisted out of the fill so it also feeds the cue and the label.
        val holdProgress = remember { mutableStateOf<Float?>(null) }
        // A cue controller exists only with an icon. It always uses DELIBERATE timing, whatever
        // timing was passed.
        val cueController = icon?.let {
            rememberCircleActionCueController(
                icon = it, actionLabel = title, timing = CircleActionTiming.DELIBERATE,
                holdMs = holdMs, pressed = holdProgress.value != null,
                subLabel = sub.takeUnless(String::isBlank),
                hint = cueText.takeUnless(String::isBlank),
            )
        }
        // Remembered without keys so the fill gets a stable callback; it only writes the
        // remembered holdProgress.
        val onFeedback = remember { { progress: Float? -> holdProgress.value = progress } }
        val feedback = HoldProgressFeedback.External(onFeedback)
        // Rebuilt when the controller or action changes. The cue is confirmed before onAction
        // runs; without an icon only onAction runs.
        val confirm = remember(cueController, onAction) {
            { cueController?.confirm(); onAction() }
        }
        HoldFillBox(
            onHold = confirm,
            accentColor,
            Color.Transparent,
            RectangleShape,
            modifier = modifier,
            holdMs = holdMs,
            horizontalPadding = MenuDesign.rowPaddingH,
            verticalPadding = MenuDesign.rowPaddingV,
            contentAlignment = Alignment.CenterStart,
            feedback = feedback,
        ) {
            // An explicit labelProgress wins. Otherwise live progress is clamped to 0..1, so 1.2
            // shows as 1.0, and null progress shows no label progress.
            CircleRingRowContent(
                title, sub, icon, ringActive, accent, leading, trailing,
                labelProgress ?: holdProgress.value?.let { CircleLabelProgress.Determinate(it.coerceIn(0f, 1f)) },
                holdMs = holdMs,
                centerValue = centerValue,
            )
        }
    } else {
        // The tap row uses timing and ringHoldMs; holdMs plays no part here.
        CircleRingRow(
            title = title, sub = sub, onClick = onAction, vector = icon, modifier = modifier,
            accent = accent, onHold = onSecondary, checked = ringActive,
            progress = labelProgress, hint = cueText,
            timing = timing,
            holdMs = ringHoldMs,
            leading = leading, trailing = trailing, centerValue = centerValue,
        )
    }
}

/** Title row with an optional leading [icon] tinted with [tint]. */
@Composable
fun RowTitle(
    icon: ImageVector?, title: String, color: Color,
    tint: Color = RingTokens.dim, fontSize: TextUnit, letterSpacing: TextUnit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (icon != null) {
            // The icon has no content description; the title text beside it carries the meaning.
            Icon(icon, null, Modifier.size(13.dp), tint = tint)
            Spacer(Modifier.size(5.dp))
        }
        // The title is kept to a single line.
        Text(text = title, color = color, fontSize = fontSize, fontWeight = FontWeight.Bold,
            letterSpacing = letterSpacing, textAlign = TextAlign.Center, maxLines = 1)
    }
}
