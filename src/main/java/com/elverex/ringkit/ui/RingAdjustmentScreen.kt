/*
 * Shows one adjustable row on its own screen as a stepper pill. The row is built into a screen by
 * `adjustmentScreen`, and `adjustmentLinkRow` makes a link row that opens that screen.
 * `RingAdjustmentScreen` (round watch) and `PhoneAdjustmentScreen` (phone) each collect the
 * screen's row flow and pass the current row to the shared `StepperPillRow`. In that row, both
 * `StepCircle`s write their hold progress into one state that fills the centre label, so a hold on
 * either side shows in the middle.
 */
package com.elverex.ringkit.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Icon
import androidx.wear.compose.material.Text

import com.elverex.designkit.ui.CircleAccent
import com.elverex.designkit.ui.CircleAccentStrength
import com.elverex.designkit.ui.CircleLabelProgress
import com.elverex.designkit.ui.CircleSurfaceClass
import com.elverex.designkit.ui.LocalCircleSurfaceLayout
import com.elverex.designkit.ui.MenuDesign
import com.elverex.designkit.ui.RingIcons
import com.elverex.designkit.ui.RingTokens
import com.elverex.designkit.ui.circleAccentColor
import com.elverex.designkit.ui.circleBrandColor
import com.elverex.designkit.ui.circleLabelProgress
import com.elverex.designkit.ui.circleSafeTap
import com.elverex.designkit.ui.circleSafeTopInsetDp
import com.elverex.designkit.ui.rememberCircleActionFeedbackState
import com.elverex.designkit.ui.ringIconAccent
import com.elverex.designkit.ui.roundSafeContentInset

import kotlinx.coroutines.flow.map

/**
 * Builds the dedicated adjustment screen for [initial]. The hosted row is looked up by key in
 * this screen's row flow, with [initial] as the fallback, so the screen composes at once and
 * keeps showing the row when it is missing from the current list.
 */
fun RingScreen.Rows.adjustmentScreen(initial: RowSpec): RingScreen.Adjustment {
    // The check runs before the screen is built, so a row without both step actions fails here
    // with IllegalArgumentException rather than later at composition.
    require(initial.rowKind() == RowKind.ADJUSTMENT) {
        "Only a row with both decrement and increment actions can open an adjustment screen"
    }
    // Each list emitted by `items` is mapped to the first row whose key equals `initial.key`, so
    // with duplicate keys the earlier row wins. When no row matches, the flow emits `initial`
    // again and the screen keeps showing the values it was opened with.
    return RingScreen.Adjustment(
        title = initial.title,
        initial = initial,
        row = items.map { rows -> rows.firstOrNull { it.key == initial.key } ?: initial },
    )
}

/**
 * Turns an adjustment row into a link row: the returned copy drops the row's own adjustment
 * actions and opens the adjustment screen through [open] instead.
 *
 * Precondition: `row` is an adjustment row (both `onDec` and `onInc` present); otherwise this
 * throws [IllegalArgumentException].
 */
fun adjustmentLinkRow(row: RowSpec, open: () -> Unit): RowSpec {
    // With no message given, a failing check throws IllegalArgumentException with the library's
    // default text.
    require(row.rowKind() == RowKind.ADJUSTMENT)
    // Every action and hold setting is cleared, so tapping the link only calls `open`. Fields not
    // named here, such as the key, title, `sub` and icon, carry over from `row`.
    return row.copy(
        onOpen = open,
        onDec = null,
        onInc = null,
        onToggle = null,
        enabled = null,
        adjustHoldMs = null,
        centerHoldMs = null,
    )
}

/**
 * Watch layout, from top to bottom: the screen title, a gap sized from the round-safe top inset,
 * then the stepper pill row. `requireNotNull` on `onDec` and `onInc` throws if a row emitted under
 * this key lacks either action.
 */
@Composable
fun RingAdjustmentScreen(screen: RingScreen.Adjustment) {
    // Reactive read over the row flow (falls back to the stable `initial`).
    val spec = screen.row.collectAsState(initial = screen.initial).value
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // The shorter side feeds the safe-inset calculation; for example, a 192×200 dp box gives
        // 192 dp.
        val shortest = if (maxWidth < maxHeight) maxWidth else maxHeight
        val surface = LocalCircleSurfaceLayout.current
        // The horizontal insets depend only on whether the surface class is ROUND.
        val inset = ringRowHorizontalInsets(
            surface.surfaceClass == CircleSurfaceClass.ROUND,
        )
        // Both insets are taken off the width, so a 200 dp box with 12 dp on each side leaves 176
        // dp for content.
        val contentWidth = maxWidth - inset.start - inset.end
        val surfaceTop = circleSafeTopInsetDp(shortest, contentWidth)
        Column(
            Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ScreenTitle(screen.title)
            // The gap is the safe top inset minus the title's top padding, floored at 14 dp. With
            // a 40 dp inset and 20 dp padding it is 20 dp; with a 30 dp inset it would be 10 dp,
            // so the floor makes it 14 dp.
            Spacer(
                Modifier.height(maxOf(surfaceTop - MenuDesign.roundTitleTopPadding, 14.dp)),
            )
            // The start inset is used as padding on both sides before the round-safe content inset
            // is applied.
            StepperPillRow(
                title = "VALUE",
                value = spec.sub,
                onDec = requireNotNull(spec.onDec),
                onInc = requireNotNull(spec.onInc),
                icon = spec.icon,
                semanticColor = spec.semanticColor,
                accent = spec.accent,
                enabled = spec.enabled,
                onToggle = spec.onToggle,
                adjustHoldMs = spec.adjustHoldMs,
                centerHoldMs = spec.centerHoldMs,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = inset.start)
                    .roundSafeContentInset(defaultStart = inset.start),
            )
        }
    }
}

/** Phone variant of the adjustment screen: a header with a back action above the stepper row. */
@Composable
fun PhoneAdjustmentScreen(screen: RingScreen.Adjustment, back: () -> Unit) {
    // Same reactive read as on the watch: the row flow, starting from `initial`.
    val spec = screen.row.collectAsState(initial = screen.initial).value
    // `widthIn` comes before `fillMaxSize`, so the column fills the screen but never grows wider
    // than 640 dp.
    Column(
        Modifier.widthIn(max = 640.dp).fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        PhoneScreenHeader(screen.title, back)
        Spacer(Modifier.height(28.dp))
        // The arguments are positional and follow the `StepperPillRow` parameter order; the last
        // one is the modifier, which adds a fixed 24 dp of side padding.
        StepperPillRow(
            "VALUE",
            spec.sub,
            requireNotNull(spec.onDec),
            requireNotNull(spec.onInc),
            spec.icon,
            spec.semanticColor,
            spec.accent,
            spec.enabled,
            spec.onToggle,
            spec.adjustHoldMs,
            spec.centerHoldMs,
            Modifier.fillMaxWidth().padding(horizontal = 24.dp),
        )
    }
}

/**
 * `[−][ title + value ][+]` stepper row. The centre shows the title label above the value; with
 * `enabled != null` an eye icon shows the state and the title carries the icon.
 */
@Composable
private fun StepperPillRow(
    title: String,
    value: String,
    onDec: () -> Unit,
    onInc: () -> Unit,
    icon: ImageVector? = null,
    semanticColor: Color? = null,
    accent: CircleAccent = ringIconAccent(icon), enabled: Boolean? = null, onToggle: (() -> Unit)? = null,
    adjustHoldMs: Long? = null, // hold duration of the step circles; centre fallback hold duration
    centerHoldMs: Long? = null,
    modifier: Modifier = Modifier,
) {
    // Hold progress shared by both step circles; null means no hold is running and no fill is
    // drawn. Both circles write to the same state, so the centre shows whichever hold reported
    // last.
    var progress by remember { mutableStateOf<Float?>(null) }
    val centerFeedback = rememberCircleActionFeedbackState()
    val brand = circleBrandColor()
    // Centre hold duration; when `centerHoldMs` is null it falls back to `adjustHoldMs`, so null
    // and 600 gives 600 ms. If both are null, the centre is tap-only.
    val centerCommitMs = centerHoldMs ?: adjustHoldMs
    // The centre content is built once as a lambda, so both centre branches below show the same
    // label and value.
    val valueContent: @Composable () -> Unit = {
            val centerLabelProgress = progress?.let {
                // Progress is clamped before it is drawn, so 1.2 is shown as 1 and −0.1 as 0.
                CircleLabelProgress.Determinate(it.coerceIn(0f, 1f))
            }
            Column(
                Modifier.circleLabelProgress(
                    centerLabelProgress,
                    centerFeedback.pressed,
                    fill = brand.copy(alpha = 0.35f),
                ),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // When there is a switch state, the icon moves up to the title and the eye glyph
                // follows the value. Otherwise the icon stays in front of the value, as in the
                // branch below.
                val titleIcon = if (enabled != null) icon else null
                RowTitle(
                    titleIcon,
                    title,
                    RingTokens.dim,
                    semanticColor ?: circleAccentColor(
                        accent,
                        CircleAccentStrength.SUPPORTING,
                    ),
                    8.5.sp,
                    0.2.sp,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (icon != null && enabled == null) {
                        Icon(
                            icon,
                            null,
                            Modifier.size(MenuDesign.stepperIconSize),
                            semanticColor
                                ?: circleAccentColor(accent, CircleAccentStrength.SUPPORTING),
                        )
                        Spacer(Modifier.size(MenuDesign.stepperIconGap))
                    }
                    // A row that is switched off (`enabled == false`) shows its value at 45%
                    // alpha, in the semantic colour or the dim tone. Otherwise the value uses the
                    // semantic colour, falling back to the brand colour.
                    Text(
                        value,
                        color = if (enabled == false) {
                            (semanticColor ?: RingTokens.dim).copy(alpha = 0.45f)
                        } else {
                            semanticColor ?: brand
                        },
                        fontSize = MenuDesign.stepperValueSize,
                        fontWeight = FontWeight.Black,
                        textAlign = TextAlign.Center,
                    )
                    if (enabled != null) {
                        // Eye glyph shows the switch state.
                        Icon(
                            if (enabled) RingIcons.eye else RingIcons.eyeOff,
                            if (enabled) "Enabled" else "Disabled",
                            Modifier.padding(start = 5.dp).size(13.dp),
                            if (enabled) brand else RingTokens.dim,
                        )
                    }
                }
        }
    }
    // The minus circle, the centre and the plus circle sit in one row; the centre's weight of 1
    // takes all the width the two fixed-size circles leave.
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        StepCircle("−", onDec, adjustHoldMs) { progress = it }
        // On a hold-fill row the centre value is itself a CTA: tap to confirm, or, when
        // `centerHoldMs`/`adjustHoldMs` is present, hold to commit.
        if (onToggle != null && centerCommitMs != null) {
            // A toggle with a hold duration commits only after a hold of `centerCommitMs`, which
            // is filled with the brand colour.
            HoldFillBox(
                onHold = onToggle,
                fill = brand,
                background = Color.Transparent,
                modifier = Modifier.weight(1f),
                holdMs = centerCommitMs,
                horizontalPadding = 0.dp,
                verticalPadding = 2.dp,
            ) { valueContent() }
        } else {
            // Without a hold duration, the centre is a plain box; it reacts to a tap only when
            // `onToggle` is present.
            Box(
                Modifier
                    .weight(1f)
                    .then(
                        if (onToggle != null) {
                            Modifier.circleSafeTap(centerFeedback, onTap = onToggle)
                        } else {
                            Modifier
                        },
                    ),
                contentAlignment = Alignment.Center,
            ) { valueContent() }
        }
        // The plus circle uses the same `adjustHoldMs` as the minus circle, so both steps are
        // either hold-to-commit or both tap.
        StepCircle("+", onInc, adjustHoldMs) { progress = it }
    }
}

/**
 * One step button in one of two modes chosen by `holdMs`. A non-null value gives hold-to-commit,
 * with progress passed out through `onProgress`; null gives a plain tap with press feedback.
 */
@Composable
private fun StepCircle(
    text: String,
    onTap: () -> Unit,
    holdMs: Long?,
    onProgress: (Float?) -> Unit,
) {
    // The brand colour is the hold fill, drawn inside the outlined circle.
    val accent = circleBrandColor()
    if (holdMs != null) {
        // Hold to commit; the hold progress is reported through `onProgress`.
        HoldFillBox(
            onHold = onTap,
            fill = accent,
            background = Color.Transparent,
            shape = CircleShape,
            strokeColor = RingTokens.outline,
            modifier = Modifier.size(MenuDesign.iconRingDiameter),
            holdMs = holdMs,
            horizontalPadding = 0.dp,
            verticalPadding = 0.dp,
            feedback = HoldProgressFeedback.External(onProgress),
        ) {
            Text(
                text,
                color = RingTokens.ink,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    } else {
        // Each tap-mode circle keeps its own feedback state, so pressing one does not highlight
        // the other.
        val feedback = rememberCircleActionFeedbackState()
        Box(
            Modifier
                .size(MenuDesign.iconRingDiameter)
                .clip(CircleShape)
                .border(MenuDesign.contourStroke, RingTokens.outline, CircleShape)
                .circleSafeTap(feedback, onTap = onTap),
            contentAlignment = Alignment.Center,
        ) {
            // The label is highlighted while the circle is pressed; in this mode no progress value
            // is reported to the row.
            Text(
                text,
                modifier = Modifier.circleLabelProgress(pressed = feedback.pressed),
                color = RingTokens.ink,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
