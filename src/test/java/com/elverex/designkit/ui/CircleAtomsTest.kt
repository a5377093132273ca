/*
 * Robolectric UI tests for the circle design atoms. Each test hosts one composable in a freshly
 * built ComponentActivity through show, then drives it with synthetic touches or state changes and
 * checks tap counts, semantics nodes and measured bounds. The empty compose rule launches no
 * activity of its own, so show builds one and the rule finds the content through its semantics.
 * Press lengths are event-time milliseconds, so they probe how long a press must last before a
 * component gives a tap or a hold.
 */
package com.elverex.designkit.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CircleAtomsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Builds, creates and resumes a plain activity through setup(), then sets the content on it.
     * The compose rule then reaches its nodes.
     */
    private fun show(content: @Composable () -> Unit) {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent(content = content)
    }

    /**
     * Holds a finger at the node's centre for ms of event time before lifting, so one call models
     * a press of exactly that length.
     */
    private fun SemanticsNodeInteraction.press(ms: Long) =
        performTouchInput { down(center); advanceEventTime(ms); up() }

    @Test
    fun iconDiscTapsOnlyAfterSafeWindowAndShrinksWhilePressed() {
        var taps = 0
        show {
            CircleIconDisc(RingIcons.gear, "Settings", "Open settings", { taps++ })
        }
        // Takes the first node with the description instead of requiring a single match.
        val disc = compose.onAllNodesWithContentDescription("Settings")[0]
        // Width at rest is the reference for the shrink check below.
        val rest = disc.fetchSemanticsNode().boundsInRoot.width
        // A 100 ms press yields no tap, so the disc ignores releases this early.
        disc.press(100)
        assertEquals(0, taps)
        // Presses and holds without releasing, then advances the main clock by 150 ms so the press
        // animation can run. While held, the disc must be narrower than at rest.
        disc.performTouchInput { down(center) }
        compose.mainClock.advanceTimeBy(150)
        assertTrue(disc.fetchSemanticsNode().boundsInRoot.width < rest)
        // Releasing after further event time completes exactly one tap.
        disc.performTouchInput { advanceEventTime(150); up() }
        assertEquals(1, taps)
    }

    @Test
    fun valueDiscShowsValueAndIgnoresTapsWhileDisabled() {
        var taps = 0
        // With enabled false the value text must still render. A 300 ms press, the length that
        // taps the icon ring below, must add nothing.
        show { CircleValueDisc("42", "Level", "Set level", { taps++ }, enabled = false) }
        compose.onNodeWithText("42").assertExists()
        compose.onNodeWithContentDescription("Level").press(300)
        assertEquals(0, taps)
    }

    @Test
    fun backDiscShrinksWhilePressed() {
        // pressed is Compose state, so setting it recomposes the disc without any touch input.
        var pressed by mutableStateOf(false)
        show { CircleBackDisc(enabled = true, pressed = pressed, filled = true, diameter = 40.dp) }
        val chevron = compose.onNodeWithContentDescription("Back")
        val rest = chevron.fetchSemanticsNode().boundsInRoot.width
        pressed = true
        // Lets recomposition and any press animation settle before measuring.
        compose.waitForIdle()
        // The pressed width must be 93% of the rest width within half a pixel; for example, a rest
        // width of 100 px expects 93 px.
        assertEquals(rest * 0.93f, chevron.fetchSemanticsNode().boundsInRoot.width, 0.5f)
    }

    @Test
    fun iconRingTapsOnItsCircleNotOnItsLabel() {
        var taps = 0
        show { CircleIconRing(RingIcons.wifi, "WIFI", { taps++ }) }
        // Pressing the label text must not tap; only the circle itself counts.
        compose.onNodeWithText("WIFI").press(300)
        assertEquals(0, taps)
        // Searches the unmerged tree so the match is the circle's own node.
        compose.onNodeWithContentDescription("WIFI", useUnmergedTree = true).press(300)
        assertEquals(1, taps)
    }

    @Test
    fun ringRowTapsOnReleaseAndHoldsOnLongPress() {
        var taps = 0
        var holds = 0
        show { CircleRingRow("ROW", "SUB", { taps++ }, RingIcons.gear, onHold = { holds++ }) }
        val row = compose.onNodeWithText("ROW")
        // Press lengths of 100, 400 and 1000 ms give nothing, a tap on release, and a hold.
        row.press(100)
        assertEquals(0 to 0, taps to holds)
        row.press(400)
        assertEquals(1 to 0, taps to holds)
        // The long press adds a hold without also adding a tap.
        row.press(1000)
        assertEquals(1 to 1, taps to holds)
    }

    @Test
    fun textIconAndViewportAtomsScaleAndDescribe() {
        var fontSize = 0.sp
        // Two layers with different accents, yet the styled icon must expose a single Weather
        // node.
        val layers = listOf(CircleIconLayer(RingIcons.cloud, CircleAccent.NEUTRAL), CircleIconLayer(RingIcons.sun, CircleAccent.WARNING))
        show {
            // Both a font scale and an atom scale are set, so the test can tell which one the text
            // size follows.
            CompositionLocalProvider(
                LocalDensity provides Density(LocalDensity.current.density, fontScale = 2f),
                LocalCircleUiProfile provides CircleUiProfile(atomScale = 1.25f),
            ) {
                Column {
                    // fontSize records the style the text was laid out with: 16 × 1.25 = 20,
                    // divided by the font scale 2.
                    CircleText("T", RingTokens.ink, 16f, onTextLayout = { fontSize = it.layoutInput.style.fontSize })
                    CircleStyledIcon(CircleIconStyle(layers), "Weather", Modifier.size(24.dp))
                    // The content's canonical fit size of 96 matches the 96.dp box, while the
                    // viewport spec asks for 48.
                    CircleComponentViewport(CircleComponentViewportSpec(48f, CircleContentScale.CanonicalFit(96f)), Modifier.testTag("box")) {
                        Box(Modifier.requiredSize(96.dp).testTag("content"))
                    }
                }
            }
        }
        // The description must be attached once, not once per layer.
        compose.onAllNodesWithContentDescription("Weather").assertCountEquals(1)
        // 16 sp × atom scale 1.25, fixed against font scale 2.
        assertEquals(10.sp, fontSize)
        // The 96.dp content fills the 48.dp viewport.
        val box = compose.onNodeWithTag("box").fetchSemanticsNode().size
        // Compares semantics sizes, which are in pixels, so the check holds at any test density.
        assertEquals(box, compose.onNodeWithTag("content").fetchSemanticsNode().size)
    }
}
