/*
 * Renders ring screens and small controls inside a Robolectric activity, drives them with timed
 * touches, and checks both the navigation stack and the ordered log of callback labels. Each test
 * builds a RingNavigator, mounts it through show, then finds nodes by text or content description.
 * Round tests use the class-level round qualifiers, while phone tests pair the PHONE qualifiers
 * with the phone CircleSurfaceLayout. How long each press holds decides whether a plain tap or a
 * hold-to-confirm action fires.
 */
package com.elverex.ringkit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import com.elverex.designkit.ui.CircleComponentViewportSpec
import com.elverex.designkit.ui.CircleContentScale
import com.elverex.designkit.ui.CircleSurfaceClass
import com.elverex.designkit.ui.CircleSurfaceLayout
import com.elverex.designkit.ui.LocalCircleSurfaceLayout
import com.elverex.designkit.ui.MenuGridRole
import com.elverex.designkit.ui.RingIcons
import com.elverex.ringkit.data.Health
import com.elverex.ringkit.data.Progress
import com.elverex.ringkit.data.SourceId
import com.elverex.ringkit.ui.ActionSpec
import com.elverex.ringkit.ui.BackRing
import com.elverex.ringkit.ui.ChoiceRole
import com.elverex.ringkit.ui.LaunchSpec
import com.elverex.ringkit.ui.RenderRingScreen
import com.elverex.ringkit.ui.RingAudioCaptureFeedback
import com.elverex.ringkit.ui.RingAudioCaptureFeedbackSpec
import com.elverex.ringkit.ui.RingNavigator
import com.elverex.ringkit.ui.RingRow
import com.elverex.ringkit.ui.RingScreen
import com.elverex.ringkit.ui.RowSpec
import com.elverex.ringkit.ui.StatRowSpec
import com.elverex.ringkit.ui.TextAction
import com.elverex.ringkit.ui.adjustmentScreen
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Rectangular phone qualifiers; tests that use them also pass the phone layout to show, so the
 * configuration and the provided surface layout agree.
 */
private const val PHONE = "w360dp-h640dp-notround-xhdpi"

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w227dp-h227dp-round-xhdpi")
class RingScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Callbacks append labels here in the order they fire, and assertions compare whole lists, so
     * an extra or reordered callback fails the test.
     */
    private val log = mutableListOf<String>()
    private val phone = CircleSurfaceLayout(CircleSurfaceClass.PHONE_COMPACT, 360f, CircleComponentViewportSpec(160f, CircleContentScale.CanonicalFit(192f)))

    /**
     * The exit callback logs "exit", which is how a test sees RenderRingScreen leave from its root
     * screen.
     */
    private fun show(nav: RingNavigator, surface: CircleSurfaceLayout? = null) = show(surface) { RenderRingScreen(nav) { log += "exit" } }

    /**
     * Builds a fresh activity on each call for the empty compose rule to find. With a null surface
     * the current LocalCircleSurfaceLayout is passed through unchanged, so round tests get
     * whatever the round configuration resolves.
     */
    private fun show(surface: CircleSurfaceLayout? = null, content: @Composable () -> Unit) = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
        CompositionLocalProvider(LocalCircleSurfaceLayout provides (surface ?: LocalCircleSurfaceLayout.current), content = content)
    }

    /** A safe tap: the finger stays down past the hold window. */
    private fun SemanticsNodeInteraction.hold(ms: Long = 300L) = performTouchInput { down(center); advanceEventTime(ms); up() }
    private fun text(s: String) = compose.onNodeWithText(s)

    /** Scrolls a row's title into view and holds at its height in the middle of the screen, inside the round clip. */
    private fun row(s: String, ms: Long = 300L) = text(s).performScrollTo().run {
        // x is the root's horizontal centre in the node's own coordinates: the 227dp round screen
        // at xhdpi is 454 px wide, so for a row whose left edge is at 40 px, x = 227 - 40 = 187.
        val x = compose.onRoot().fetchSemanticsNode().size.width / 2f - fetchSemanticsNode().boundsInRoot.left
        performTouchInput { down(Offset(x, height / 2f)); advanceEventTime(ms); up() }
    }
    private fun icon(s: String) = compose.onNodeWithContentDescription(s)

    /**
     * The hub test reaches this screen by holding the LINK stat row, because hub() passes this
     * function as that row's detail factory.
     */
    private fun detail() = RingScreen.Detail(
        "LINK", RingIcons.wifi, SourceId("hub"), flowOf("ONLINE"), flowOf("hub.example"), flowOf("1 MIN AGO"), flowOf(Health.FRESH),
        progress = flowOf(Progress(1, 2)), actions = listOf(ActionSpec("CONFIGURE", RingIcons.gear, { log += "configure" })),
        onRefresh = { log += "refresh" },
    )

    /**
     * The single stat row shows "42", which tests use to confirm they are back on the hub.
     */
    private fun hub() = RingScreen.Hub("HUB", listOf(StatRowSpec(SourceId("hub"), RingIcons.wifi, "LINK", flowOf("42"), flowOf(Health.AGING), detail = ::detail)))

    /**
     * One row of each kind: plain info, a tap action, a destructive hold-to-confirm action, a
     * two-way toggle, a one-of-N choice and a stepper.
     */
    private fun rows() = RingScreen.Rows("SETTINGS", flowOf(listOf(
        RowSpec("info", "ORIGIN", "hub.example"),
        RowSpec("act", "SYNC", "NOW", RingIcons.refresh, onTap = { log += "sync" }),
        RowSpec("hold", "WIPE", "ALL", RingIcons.trash, { log += "wipe" }, holdToConfirm = true, destructive = true),
        RowSpec("tog", "SOUND", "OFF", choices = listOf("OFF", "ON"), choiceRole = ChoiceRole.TOGGLE, onSelect = { log += "sound $it" }),
        RowSpec("pick", "UNITS", "KM", choices = listOf("M", "KM", "MI"), choiceRole = ChoiceRole.ONE_OF_N, onSelect = { log += "units $it" }),
        RowSpec("vol", "VOLUME", "3", RingIcons.speaker, onDec = { log += "dec" }, onInc = { log += "inc" }),
    )))

    @Test
    fun hubOpensDetailWhoseActionsAndRefreshRun() {
        val nav = RingNavigator(hub())
        show(nav)
        text("42").assertExists()
        icon("LINK").hold()
        text("ONLINE").assertExists()
        text("1 MIN AGO").assertExists()
        text("CONFIGURE").hold()
        text("REFRESH").hold()
        assertEquals(listOf("configure", "refresh"), log)
    }

    @Test
    fun launcherOpensOrRuns() {
        val nav = RingNavigator(RingScreen.Launcher("APPS", listOf(
            LaunchSpec(RingIcons.gear, "SETUP", ::rows),
            LaunchSpec(RingIcons.book, "LOG", { null }, run = { log += "log" }),
        ), MenuGridRole.SETTINGS))
        show(nav)
        icon("LOG").hold()
        assertEquals(listOf("log"), log)
        icon("SETUP").hold()
        assertEquals("SETTINGS", nav.current.title)
    }

    @Test
    fun rowsOfEveryKindActOnRound() = rowsOfEveryKindAct(null)

    @Test
    @Config(qualifiers = PHONE)
    fun rowsOfEveryKindActOnPhone() = rowsOfEveryKindAct(phone)

    /**
     * The 300 ms hold on WIPE is too short to confirm, so only "sync" is logged; the 1000 ms hold
     * confirms it. A choice row reports the next index: SOUND at "OFF" of [OFF, ON] gives 1, and
     * UNITS at "KM" of [M, KM, MI] gives 2. VOLUME opens an Adjustment screen instead of firing
     * its callbacks.
     */
    private fun rowsOfEveryKindAct(surface: CircleSurfaceLayout?) {
        val nav = RingNavigator(rows())
        show(nav, surface)
        row("ORIGIN")
        row("SYNC")
        row("WIPE", 300L)
        assertEquals(listOf("sync"), log)
        row("WIPE", 1_000L)
        row("SOUND")
        row("UNITS")
        row("VOLUME")
        assertEquals(listOf("sync", "wipe", "sound 1", "units 2"), log)
        assertTrue(nav.current is RingScreen.Adjustment)
        // The decrement label is the Unicode minus sign, not an ASCII hyphen, so the lookup must
        // use that character.
        text("−").hold()
        text("+").hold()
        assertEquals(listOf("dec", "inc"), log.takeLast(2))
    }

    @Test
    @Config(qualifiers = PHONE)
    fun phoneHeaderBackPopsThenExits() {
        val nav = RingNavigator(hub())
        show(nav, phone)
        icon("LINK").hold()
        text("ONLINE").assertExists()
        // The header back button first pops the detail; the second press, at the root, runs the
        // exit callback.
        icon("Back").hold()
        text("42").assertExists()
        icon("Back").hold()
        assertEquals(listOf("exit"), log)
    }

    @Test
    @Config(qualifiers = PHONE)
    fun adjustmentSteppersOnPhone() {
        val step = RowSpec("vol", "VOLUME", "3", onDec = { log += "dec" }, onInc = { log += "inc" })
        val nav = RingNavigator(hub())
        // Only the adjustment screen is pushed above the hub, not the Rows screen it was built
        // from, so one back returns straight to HUB.
        nav.push(RingScreen.Rows("S", flowOf(listOf(step))).adjustmentScreen(step))
        show(nav, phone)
        text("3").assertExists()
        text("+").hold()
        icon("Back").hold()
        assertEquals(listOf("inc"), log)
        assertEquals("HUB", nav.current.title)
    }

    @Test
    fun colorPickerReportsTheColourAndCloses() {
        val nav = RingNavigator(hub())
        // Picking formats the colour as eight ARGB hex digits: Color.Green becomes "#FF00FF00",
        // the same string the swatch carries as its description. The pick also pops the picker,
        // leaving HUB current.
        nav.push(RingScreen.ColorPicker("ACCENT", listOf(Color.Red, Color.Green), Color.Red) { log += "#%08X".format(it.toArgb()) })
        show(nav)
        text("ACCENT").assertExists()
        icon("#FF00FF00").hold()
        assertEquals(listOf("#FF00FF00"), log)
        assertEquals("HUB", nav.current.title)
    }

    @Test
    fun dialPreviewRendersOnRound() {
        show(RingNavigator(RingScreen.DialPreview("DIAL")))
        text("DIAL").assertExists()
    }

    @Test
    @Config(qualifiers = PHONE)
    fun dialPreviewRendersOnPhone() {
        show(RingNavigator(RingScreen.DialPreview("DIAL")), phone)
        text("DIAL").assertExists()
    }

    @Test
    fun atomsAct() {
        show {
            androidx.compose.foundation.layout.Column {
                BackRing({ log += "back" })
                BackRing({ log += "held back" }, holdMs = 600L, onProgress = { if (it == null) log += "idle" })
                TextAction("OK", { log += "ok" })
                RingRow("SEND", "", { log += "send" }, hold = true, holdMs = 600L)
                // 125 400 ms is 125.4 s, shown as "2:05" with the fraction dropped.
                RingAudioCaptureFeedback(RingAudioCaptureFeedbackSpec(listOf(0.2f, 1f), active = true, elapsedMs = 125_400L))
            }
        }
        // Both BackRing nodes are described as "Back": index 0 is the first one composed, and
        // index 1 is the 600 ms one whose onProgress logs "idle" on each null report.
        val backs = compose.onAllNodesWithContentDescription("Back")
        text("2:05").assertExists()
        backs[0].hold()
        // 300 ms falls short of the 600 ms window and logs no "held back"; 700 ms passes it. The
        // expected log holds two "idle" entries before "held back".
        backs[1].hold(300L)
        backs[1].hold(700L)
        text("OK").hold()
        // Same 600 ms window: the 300 ms press leaves "send" unlogged, and the 700 ms press fires
        // it once.
        text("SEND").hold(300L)
        text("SEND").hold(700L)
        assertEquals(listOf("back", "idle", "idle", "held back", "ok", "send"), log)
    }
}
