package com.elverex.designkit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Phone-wrapped ring row: owns the safe tap gesture + the
 * `menuRowPaddingH x menuRowPaddingV` outer padding. For edge-to-edge rows
 * call [CircleRingRowContent] directly instead.
 *
 * Optional `vector` is drawn inside the leading ring.
 * `checked == true` colors the leading ring with the brand color; otherwise
 * the ring uses the neutral ring color.
 * `onHold`, when set, makes the row tap-or-hold: a hold runs `onHold`, a tap
 * runs `onClick`.
 * `progress` adds a playback ring around the leading icon when present.
 * `leading` and `trailing` are side slots. When either is non-null the row
 * fills the parent width and the text column takes the remaining space.
 * `centerValue` shows short text inside the leading ring when no `vector`
 * is set.
 */
@Composable
fun CircleRingRow(
    title: String,
    sub: String,
    onClick: (() -> Unit)?,
    vector: ImageVector? = null,
    modifier: Modifier = Modifier,
    onHold: (() -> Unit)? = null,
    checked: Boolean? = null,
    accent: CircleAccent = ringIconAccent(vector),
    progress: CircleLabelProgress? = null,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    centerValue: String? = null,
    /**
     * Interaction preset. Defaults to [CircleActionTiming.DELIBERATE].
     */
    timing: CircleActionTiming = CircleActionTiming.DELIBERATE,
    /** Hold duration in ms. Defaults to the active timing preset. */
    holdMs: Long = timing.holdMs,
    /**
     * Descriptive hint passed to the action cue. Empty = no hint.
     */
    hint: String = "",
    /**
     * `false` (default): subtitle single-line ellipsized. Use for
     * identical-prefix subs (file paths, URLs) where the informative
     * suffix is in the last chars.
     * `true`: subtitle may wrap to [MULTILINE_SUB_LINES] lines and the title
     * to [MULTILINE_TITLE_LINES] lines. Use for prose subs (descriptions,
     * hints, status messages).
     */
    multiline: Boolean = false,
) {
    // surfaceDesign is null outside a phone surface class; every size below then falls back to
    // MenuDesign.
    val surfaceDesign = phoneSurfaceDesignFor(LocalCircleSurfaceLayout.current.surfaceClass)
    val feedback = rememberCircleActionFeedbackState()
    // A cue is built only for a clickable row with an icon; a row without a vector gets no action
    // cue.
    val cue = if (onClick != null && vector != null) {
        rememberCircleActionCueController(
            icon = vector,
            actionLabel = title,
            pressed = feedback.pressed,
            timing = timing,
            holdMs = holdMs,
            subLabel = sub.takeIf { it.isNotBlank() },
            hint = hint.takeIf { it.isNotBlank() },
        )
    } else null

    // Confirm the cue before running the click action.
    val guardedOnClick = if (onClick == null) {
        null
    } else {
        // Keyed on cue and onClick, so the wrapped lambda keeps the same identity across
        // recompositions until one of them changes.
        remember(cue, onClick) {
            {
                // cue is null whenever vector is null, so the click then runs with no confirm
                // step.
                cue?.confirm()
                onClick()
            }
        }
    }

    // Without onClick the row gets no gesture at all, and onHold is ignored even if it is set.
    val rowTap = if (guardedOnClick == null) {
        modifier
    } else if (onHold == null) {
        modifier.circleSafeTap(
            feedback = feedback,
            holdMs = holdMs,
            onTap = guardedOnClick,
        )
    } else {
        modifier.circleSafeTapOrHold(
            feedback = feedback,
            holdMs = holdMs,
            onLongPress = onHold,
            onTap = guardedOnClick,
        )
    }
    // Padding comes after the tap modifier in the chain, so the padded margin is part of the touch
    // area.
    Box(
        modifier = rowTap.padding(
            horizontal = MenuDesign.rowPaddingH,
            // Without a phone surface design the universal default applies.
            vertical = surfaceDesign?.rowPaddingVertical ?: MenuDesign.rowPaddingV,
        ),
        contentAlignment = Alignment.TopStart,
    ) {
        CircleRingRowContent(
            title = title,
            sub = sub,
            vector = vector,
            checked = checked,
            accent = accent,
            leading = leading,
            trailing = trailing,
            progress = progress,
            pressed = feedback.pressed,
            holdMs = holdMs,
            centerValue = centerValue,
            multiline = multiline,
        )
    }
}

/**
 * The visual body of a ring row without the tap handler or outer padding.
 *
 * Use inside any surface that already owns the tap gesture.
 *
 * `leading` and `trailing` are horizontal slots: `leading` sits before the
 * ring, `trailing` after the subtitle. When either is non-null the row fills
 * the parent width and the text column takes the remaining space.
 */
@Composable
fun CircleRingRowContent(
    title: String,
    sub: String,
    vector: ImageVector?,
    checked: Boolean?,
    accent: CircleAccent = ringIconAccent(vector),
    leading: (@Composable () -> Unit)?,
    trailing: (@Composable () -> Unit)?,
    progress: CircleLabelProgress? = null,
    pressed: Boolean = false,
    holdMs: Long = 200L,
    centerValue: String? = null,
    multiline: Boolean = false,
) {
    val surfaceDesign = phoneSurfaceDesignFor(LocalCircleSurfaceLayout.current.surfaceClass)
    // Filling the width is what gives the weighted text column space to expand into, which pushes
    // trailing to the end.
    val hasAffordance = leading != null || trailing != null
    // Icon or center text both sit inside the same leading ring, so the row
    // body alignment stays identical whichever one the row uses.
    val hasLeading = vector != null || centerValue != null
    // The sweep is computed from pressed even when progress is null, so holding the row still
    // animates over holdMs.
    val playbackProgress = rememberCircleFeedbackSweep(progress, pressed, holdMs)
    Row(
        modifier = if (hasAffordance) Modifier.fillMaxWidth() else Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (leading != null) {
            leading()
            Spacer(Modifier.size(7.dp))
        }
        // With neither vector nor centerValue no ring is drawn, and the progress sweep moves onto
        // the text column below.
        if (hasLeading) {
            CircleRowLeadingRing(
                vector = vector,
                text = centerValue,
                checked = checked,
                accent = accent,
                surfaceDesign = surfaceDesign,
                progress = playbackProgress,
            )
            Spacer(Modifier.size(surfaceDesign?.rowIconTextGap ?: MenuDesign.iconTextGap))
        }
        // Text column centers around its intrinsic height.
        Column(
            modifier = (if (hasAffordance) Modifier.weight(1f) else Modifier)
                .then(
                    if (hasLeading) Modifier
                    else Modifier.circleProgressSweep(
                        progress = playbackProgress.takeIf { it > 0f },
                    )
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A surface design's title size wins. Otherwise only a vector picks the icon size, so
            // center-value rows use the no-icon size.
            CircleFittedTitle(
                text = title,
                size = surfaceDesign?.rowTitleSize?.value
                    ?: if (vector != null) MenuDesign.titleSize.value else MenuDesign.titleSizeNoIcon.value,
                maxLines = if (multiline) MULTILINE_TITLE_LINES else 1,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight only when a trailing slot exists, so the subtitle ellipsizes before the
                // slot and never pushes it out of the row.
                CircleText(
                    text = sub,
                    color = RingTokens.dimSoft,
                    fontSize = surfaceDesign?.rowSubtitleSize?.value ?: MenuDesign.subSize.value,
                    modifier = if (trailing != null) Modifier.weight(1f) else Modifier,
                    // Multiline mode lets wrapping carry the long tail.
                    // Single line keeps the prefix-and-ellipsis pattern
                    // for file paths / URLs.
                    maxLines = if (multiline) MULTILINE_SUB_LINES else 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (trailing != null) {
                    Spacer(Modifier.size(6.dp))
                    trailing()
                }
            }
        }
    }
}

@Composable
private fun CircleFittedTitle(text: String, size: Float, maxLines: Int = 1) {
    // Keyed on text, size and maxLines, so any change restarts fitting from the full size instead
    // of keeping a size shrunk for earlier content.
    val fittedSize = remember(text, size, maxLines) { mutableFloatStateOf(size) }
    CircleText(
        text,
        color = RingTokens.inkSoft,
        fontSize = fittedSize.floatValue,
        fontWeight = FontWeight.Bold,
        letterSpacing = MenuDesign.titleTracking.value,
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
        onTextLayout = remember(fittedSize) {
            { layout: TextLayoutResult ->
                if (layout.hasVisualOverflow && fittedSize.floatValue > CIRCLE_TITLE_MIN_SIZE_SP) {
                    // Each overflowing layout lowers the size by one step and triggers another
                    // layout, until the text fits or reaches the floor. From 16 sp that is at most
                    // 17 passes ((16 − 7.5) / 0.5). The clamp keeps a start such as 7.8 from
                    // landing at 7.3; it stops at 7.5 instead.
                    fittedSize.floatValue = (fittedSize.floatValue - CIRCLE_TITLE_SHRINK_STEP_SP)
                        .coerceAtLeast(CIRCLE_TITLE_MIN_SIZE_SP)
                }
            }
        },
    )
}

/**
 * Single leading-slot ring. Always renders a circular outer ring; the
 * contents inside are either the provided icon (when [vector] is set) or
 * the short [text] value.
 *
 * Both kinds of content end up with identical row geometry because the ring
 * is the same shape — only the painted contents inside differ.
 */
@Composable
private fun CircleRowLeadingRing(
    vector: ImageVector?,
    text: String?,
    checked: Boolean?,
    accent: CircleAccent,
    surfaceDesign: PhoneSurfaceDesign?,
    progress: Float,
) {
    val ringSize = surfaceDesign?.rowIconDiameter ?: MenuDesign.iconRingDiameter
    val active = circleBrandColor()
    // null and false both give the neutral ring; only an explicit true uses the brand color.
    val ringColor = if (checked == true) active else MenuDesign.ringNeutral
    Box(
        modifier = ringSize.let { size ->
            val base = Modifier.size(size).clip(CircleShape)
            val chromeRing = base.circleRingContour(ringColor)
            // A progress of 0 is passed as null, so a row at rest shows no playback contour.
            chromeRing.circleProgressContour(
                progress = progress.takeIf { it > 0f },
                color = circleBrandColor(),
            )
        },
        contentAlignment = Alignment.Center,
    ) {
        if (vector != null) {
            CircleStyledIcon(
                ringIconStyle(vector, accent),
                null,
                modifier = Modifier.size(surfaceDesign?.rowIconSize ?: MenuDesign.iconSize),
            )
        } else {
            // This branch runs only when vector is null. The caller draws the ring only if vector
            // or centerValue is non-null, so text is set here; any other caller gets an
            // IllegalArgumentException.
            CircleText(
                requireNotNull(text),
                color = circleAccentColor(accent),
                fontSize = surfaceDesign?.rowCenterValueSize?.value ?: MenuDesign.rowCenterValueSize.value,
                fontWeight = FontWeight.Black,
                maxLines = 1,
                applyFontScale = true,
            )
        }
    }
}

/**
 * Floor for the title auto-shrink; titles that still overflow here fall back to ellipsis.
 */
private const val CIRCLE_TITLE_MIN_SIZE_SP = 7.5f
private const val CIRCLE_TITLE_SHRINK_STEP_SP = 0.5f
private const val MULTILINE_SUB_LINES = 3
private const val MULTILINE_TITLE_LINES = 2
