/*
 * Draws circular, ring-outlined tap targets for a menu: icon discs, value discs, labelled icon
 * tiles and a back disc. The two tappable discs follow the same sequence. They remember a
 * press-feedback state and derive fill, contour and scale from it with circleActionDiscChrome.
 * They animate that scale, clip to a circle, paint the fill and stroke the contour. Taps go
 * through circleSafeTap with the hold time from the timing, and the cue is confirmed before the
 * caller's onTap runs. CircleIconRing draws its own rim with no press scale or fill, and
 * CircleBackDisc takes its pressed flag from the caller and handles no taps. The pressed flag of
 * each call's feedback object is the one piece of state shared by chrome, cue and label colour.
 */
package com.elverex.designkit.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times

/**
 * Strokes a full circle (start at -90°, sweep 360°, no centre line) over the whole draw size,
 * behind the content. The stroke is centred on the box edge. At the call sites below, this
 * modifier follows clip(CircleShape), so the outer half of the stroke falls outside the clip.
 */
fun Modifier.circleRingContour(color: Color, strokeWidth: Dp = MenuDesign.iconRingStroke): Modifier = drawBehind { drawArc(color, -90f, 360f, false, style = Stroke(width = strokeWidth.toPx()), ) }

/**
 * Pure mapping from button state to look, with no remembered state. For the fill, pressed wins
 * over scrim: pressed gives progressSurface at alpha 0.78, scrim alone gives 0.58, and otherwise
 * the fill is transparent. Only pressed changes the scale. Example: enabled, active and pressed
 * all true gives contour outlineStrong, fill at 0.78 and scale 0.93.
 */
fun circleActionDiscChrome(
    enabled: Boolean,
    active: Boolean,
    pressed: Boolean,
    scrim: Boolean,
    activeContour: Color = MenuDesign.ringActive,
): CircleActionDiscChrome {
    val fill =
        if (pressed) RingTokens.progressSurface.copy(alpha = 0.78f)
        else if (scrim) RingTokens.progressSurface.copy(alpha = 0.58f)
        else Color.Transparent
    val contour =
        when {
            // The order of these cases is the priority. Disabled is checked first, so a disabled
            // disc shows off even while pressed or active, and pressed hides the active colour
            // until release.
            !enabled -> RingTokens.off
            pressed -> RingTokens.outlineStrong
            active -> activeContour
            else -> MenuDesign.ringNeutral
        }
    return CircleActionDiscChrome(
        fill = fill,
        contour = contour,
        scale = if (pressed) 0.93f else 1f,
    )
}

/**
 * The caller's brand colour is passed in as activeContour, so an active disc uses the brand colour
 * rather than the MenuDesign.ringActive default. The scrim default is read from
 * localChromeOverImagery at the call site.
 */
@Composable
fun CircleIconDisc(
    icon: ImageVector,
    contentDescription: String,
    actionLabel: String,
    onTap: () -> Unit,
    modifier: Modifier = Modifier,
    diameter: Dp = MenuDesign.iconRingDiameter,
    iconSize: Dp = MenuDesign.iconSize,
    active: Boolean = false,
    enabled: Boolean = true,
    scrim: Boolean = localChromeOverImagery.current,
    color: Color? = null,
    accent: CircleAccent = ringIconAccent(icon),
    state: CircleChoiceState? = null,
    timing: CircleActionTiming = CircleActionTiming.DELIBERATE,
) {
    // Remembered per call site. Its pressed flag is read on each recomposition and passed to the
    // cue controller and to the chrome, so both follow the current press.
    val feedback = rememberCircleActionFeedbackState()
    val brandColor = circleBrandColor()
    val cue = rememberCircleActionCueController(icon, actionLabel, timing, feedback.pressed)
    val chrome = circleActionDiscChrome(enabled, active, feedback.pressed, scrim, brandColor)
    // Animates between 1 and 0.93 as pressed toggles, so the press shrink eases in and out instead
    // of jumping.
    val discScale by
        animateFloatAsState(
            chrome.scale,
            label = "circleIconDiscPress",
        )
    // Modifier order matters here. Scale comes before clip, so the clip, fill and ring all shrink
    // together. Clip comes before background, so the press fill stays circular. The tap handler
    // sits inside the scaled area.
    Box(
        modifier =
        modifier
            .size(diameter)
            .scale(discScale)
            .clip(CircleShape)
            // Press fill
            // only — idle is
            // ring-only and
            // transparent.
            .background(chrome.fill)
            // Ring-only button: a stroke circle whose contour
            // carries the state (active = brand, pressed = strong
            // outline, idle enabled = neutral, disabled = off).
            .circleRingContour(chrome.contour)
            .circleSafeTap(feedback, enabled, holdMs = timing.holdMs) {
                // Runs only when circleSafeTap invokes this block, with timing.holdMs as its hold
                // time. The cue is confirmed first and then the caller's action runs.
                cue.confirm()
                onTap()
            }
            .semantics { this.contentDescription = contentDescription },
        contentAlignment = Alignment.Center,
    ) {
        // A null color is passed straight through as tint, and CircleStyledIcon decides the colour
        // in that case.
        CircleStyledIcon(
            style = ringIconStyle(icon, accent),
            contentDescription = contentDescription,
            modifier = Modifier.size(iconSize),
            tint = color,
        )
        // Option-cycle dots at the disc foot, drawn only when a choice state is given.
        state?.let {
            // The width grows with the option count: 5 dp per option plus 5 dp. For example, 3
            // options give 3*5+5 = 20 dp by 7 dp, placed 4 dp above the disc's bottom edge.
            CircleChoiceIndicator(
                state = it,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 4.dp)
                    .size(width = (it.optionCount * 5 + 5).dp, height = 7.dp),
            )
        }
    }
}

// A value disc: its label is its value. Same ring/press grammar as
// [CircleIconDisc].
@Composable
fun CircleValueDisc(
    value: String,
    contentDescription: String,
    actionLabel: String,
    onTap: () -> Unit,
    modifier: Modifier = Modifier,
    diameter: Dp = MenuDesign.backDiameter,
    textSize: TextUnit = MenuDesign.textActionSize,
    active: Boolean = false,
    enabled: Boolean = true,
    timing: CircleActionTiming = CircleActionTiming.DELIBERATE,
) {
    // Read here so fixedCircleUiSp can compute the label size from both the requested size and the
    // current font scale.
    val fontScale = LocalDensity.current.fontScale
    val feedback = rememberCircleActionFeedbackState()
    val brandColor = circleBrandColor()
    // A value disc has no glyph of its own, so the cue controller is given RingIcons.gauge as its
    // icon.
    val cue =
        rememberCircleActionCueController(
            icon = RingIcons.gauge,
            actionLabel = actionLabel,
            timing = timing,
            pressed = feedback.pressed,
        )
    // scrim is fixed to false, so the fill stays transparent except while pressed. There is no
    // imagery-scrim state for this disc.
    val chrome = circleActionDiscChrome(enabled, active, feedback.pressed, scrim = false, brandColor)
    val discScale by
        animateFloatAsState(
            chrome.scale,
            label = "circleValueDiscPress",
        )
    // Ring-only value disc: the stroke circle carries the state, the
    // fill shows only on press. Label brightens on press/active.
    Box(
        modifier =
        modifier
            .size(diameter)
            .scale(discScale)
            .clip(CircleShape)
            .background(chrome.fill)
            .circleRingContour(chrome.contour)
            .circleSafeTap(feedback, enabled, holdMs = timing.holdMs) {
                cue.confirm()
                onTap()
            }
            .semantics { this.contentDescription = contentDescription },
        contentAlignment = Alignment.Center,
    ) {
        // The label colour follows the same priority as the contour. Disabled gives off. Otherwise
        // the label is ink when active or pressed and dim at rest. With maxLines = 1 and no
        // overflow given, a long value is clipped rather than ellipsized.
        BasicText(
            text = value,
            style = TextStyle(
                color = if (!enabled) RingTokens.off
                else if (active || feedback.pressed) RingTokens.ink else RingTokens.dim,
                fontSize = fixedCircleUiSp(textSize.value, fontScale).sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            ),
            maxLines = 1,
        )
    }
}

/**
 * A labelled tile: a tappable circle with the label and an optional subtitle stacked below it. It
 * does not use circleActionDiscChrome, so there is no press scale, no press fill and no enabled
 * parameter. Only active == true picks the brand contour; null and false both give the neutral
 * ring.
 */
@Composable
fun CircleIconRing(
    icon: ImageVector,
    label: String,
    onTap: () -> Unit,
    modifier: Modifier = Modifier,
    diameter: Dp = MenuDesign.launcherDiameter,
    active: Boolean? = null,
    accent: CircleAccent = ringIconAccent(icon),
    labelFontFamily: FontFamily? = null,
    labelFontSize: TextUnit = 9.5.sp,
    statValue: String? = null,
    iconColorOverride: Color? = null,
    iconRotationDeg: Float = 0f,
    state: CircleChoiceState? = null,
    /** Small secondary line under [label]. */
    subtitleText: String? = null,
    timing: CircleActionTiming = CircleActionTiming.DELIBERATE,
) {
    val fontScale = LocalDensity.current.fontScale
    val feedback = rememberCircleActionFeedbackState()
    val brandColor = circleBrandColor()
    // Read once per recomposition and shared by the cue controller. Nothing else in this tile
    // reacts to the press.
    val pressed = feedback.pressed
    val cue = rememberCircleActionCueController(icon, label, timing, pressed)
    // Whole tile (icon circle + label) is one Column; only the circle
    // takes the tap.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Inner Box centres its children on both axes.
        Box(
            modifier = Modifier
                .size(diameter)
                .clip(CircleShape)
                .circleSafeTap(feedback, holdMs = timing.holdMs) {
                    // Confirms the cue, then calls the caller's action. circleSafeTap is called
                    // without an enabled argument, so it uses its own default for that parameter.
                    cue.confirm()
                    onTap()
                },
            contentAlignment = Alignment.Center,
        ) {
            // With [iconColorOverride] the rim is a full stroke circle in
            // that colour; otherwise the shared contour, brand when active.
            if (iconColorOverride != null) {
                // Draws a stroked circle inset 2 dp from the edge. Example: a 64 dp diameter gives
                // a radius of 32 − 2 = 30 dp, stroked with RingMetrics.strokeWidth.
                Canvas(modifier = Modifier.size(diameter)) {
                    drawCircle(
                        color = iconColorOverride,
                        radius = size.minDimension / 2f - 2.dp.toPx(),
                        style = Stroke(width = RingMetrics.strokeWidth.toPx()),
                    )
                }
            } else {
                // An empty box the size of the disc that exists only to carry the shared ring
                // contour behind the icon column.
                Box(
                    modifier = Modifier.size(diameter)
                        .circleRingContour(if (active == true) brandColor else MenuDesign.ringNeutral),
                )
            }
            // Icon + optional stat value as one centred group. With a
            // value the icon shrinks and is tinted ink; plain, the icon
            // keeps its own colours at the larger size.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The icon size is a fraction of the diameter. It uses StatIconFraction when a
                // stat value is shown and IconFraction otherwise, then rotates by iconRotationDeg.
                // The rotation also applies to the contentDescription image.
                CircleStyledIcon(
                    style = ringIconStyle(icon, accent),
                    contentDescription = label,
                    modifier =
                    Modifier
                        .size(
                            (if (statValue != null) RingMetrics.StatIconFraction
                            else RingMetrics.IconFraction) * diameter,
                        )
                        .rotate(iconRotationDeg),
                    tint = if (statValue != null) RingTokens.ink else null,
                )
                // The stat line uses MenuDesign.statValueSize, not labelFontSize, and shares
                // labelFontFamily with the label.
                if (statValue != null) {
                    // The bold numeric value under the icon.
                    BasicText(
                        text = statValue,
                        style = TextStyle(
                            color = RingTokens.ink,
                            fontSize = fixedCircleUiSp(
                                MenuDesign.statValueSize.value,
                                fontScale,
                            ).sp,
                            fontWeight = FontWeight.Black,
                            fontFamily = labelFontFamily,
                            textAlign = TextAlign.Center,
                        ),
                        maxLines = 1,
                    )
                }
            }
            // Same dot strip as in CircleIconDisc, but 5 dp from the bottom instead of 4 dp.
            state?.let {
                CircleChoiceIndicator(
                    state = it,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 5.dp)
                        .size(width = (it.optionCount * 5 + 5).dp, height = 7.dp),
                )
            }
        }
        // The label sits outside the clipped, tappable circle, so taps on the label text do not
        // reach circleSafeTap. Long labels end in an ellipsis on one line. The subtitle below it
        // is sized at 0.72 of labelFontSize before fixedCircleUiSp, so the default 9.5 sp becomes
        // 6.84 sp.
        BasicText(
            text = label,
            modifier = Modifier.padding(top = 4.dp),
            style = TextStyle(
                // Label subordinate to the glyph: dim, not full ink.
                color = RingTokens.dim,
                fontSize = fixedCircleUiSp(labelFontSize.value, fontScale).sp,
                fontWeight = FontWeight.Bold,
                fontFamily = labelFontFamily,
                letterSpacing = 1.sp,
                textAlign = TextAlign.Center,
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // Optional secondary line: smaller and not bold, so it reads as a
        // subtitle. Only drawn when supplied. One ellipsized line.
        subtitleText?.let { subtitle ->
            BasicText(
                text = subtitle,
                modifier = Modifier.padding(top = 1.dp),
                style = TextStyle(
                    color = RingTokens.dim,
                    fontSize = fixedCircleUiSp(
                        (labelFontSize.value * 0.72f),
                        fontScale,
                    ).sp,
                    fontFamily = labelFontFamily,
                    textAlign = TextAlign.Center,
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

// The ◀ back affordance: a token-contoured disc with an optional fill and
// an animated press scale.
@Composable
fun CircleBackDisc(
    enabled: Boolean,
    pressed: Boolean,
    filled: Boolean,
    diameter: Dp,
    modifier: Modifier = Modifier,
    iconSize: Dp = MenuDesign.backChevronSize,
    pressedScale: Float = 0.93f,
    fillColor: Color = MenuDesign.overlayScrim,
) {
    // pressed is supplied by the caller; this composable tracks no press itself and attaches no
    // tap handler.
    val discScale by
        animateFloatAsState(
            targetValue = if (pressed) pressedScale else 1f,
            label = "circleBackPress",
        )
    // Unlike the other discs, the contour is a border rather than circleRingContour, and its width
    // is MenuDesign.contourStroke. The fill is added only when filled is true, using fillColor.
    Box(
        modifier =
        modifier
            .size(diameter)
            .scale(discScale)
            .clip(CircleShape)
            // Optional disc fill behind the contour.
            .then(if (filled) Modifier.background(fillColor) else Modifier)
            // Token contour: disabled / pressed / resting.
            // Ring stroke from the unified circle grammar ([MenuDesign]).
            .border(
                width = MenuDesign.contourStroke,
                color = when {
                    // Disabled wins over pressed, which wins over the resting outline. This is the
                    // same priority as circleActionDiscChrome, but with outline instead of
                    // ringNeutral at rest.
                    !enabled -> RingTokens.off
                    pressed -> RingTokens.outlineStrong
                    else -> RingTokens.outline
                },
                shape = CircleShape,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Dim at rest, full ink while pressed, neutral ring colour when
        // disabled.
        Image(
            imageVector = RingIcons.chevronLeft,
            contentDescription = "Back",
            modifier = Modifier.size(iconSize),
            colorFilter =
            ColorFilter.tint(
                when {
                    // The chevron tint uses neutralRing when disabled, while the border uses off,
                    // so the two are coloured separately.
                    !enabled -> RingTokens.neutralRing
                    pressed -> RingTokens.ink
                    else -> RingTokens.dim
                },
            ),
        )
        // Drawn after the chevron in the same centred Box, so the word sits on top of the glyph.
        CirclePlaceholderWord("BACK")
    }
}

/**
 * Placeholder art's word for a button that shows no label: [word] in ink on a solid dark pill,
 * centred in [modifier]'s bounds over the glyph. It takes no taps, so they reach the button below.
 */
@Composable
fun CirclePlaceholderWord(word: String, modifier: Modifier = Modifier) = Box(modifier, contentAlignment = Alignment.Center) {
    // The rounded 3 dp pill and its 2 dp side padding come from the modifier passed to CircleText,
    // and the text is kept to one line.
    CircleText(
        word, RingTokens.ink, 6.5f,
        Modifier.background(RingTokens.tileFill, RoundedCornerShape(3.dp)).padding(horizontal = 2.dp),
        fontWeight = FontWeight.Bold, maxLines = 1,
    )
}
