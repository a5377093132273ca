/*
 * Plain JUnit tests of ring rules. They check how a RowSpec's fields decide its kind, how
 * adjustment screens and link rows are built from rows, how health and staleness follow a source
 * policy and a clock, how the navigator pops, how measured work becomes label progress, and how
 * capture durations format. Flows are read with first inside runBlocking, so only each flow's
 * current value is checked.
 */
package com.elverex.ringkit

import com.elverex.designkit.ui.CircleLabelProgress
import com.elverex.ringkit.data.Health
import com.elverex.ringkit.data.Progress
import com.elverex.ringkit.data.SourcePolicy
import com.elverex.ringkit.data.SourceState
import com.elverex.ringkit.data.healthOf
import com.elverex.ringkit.data.isStale
import com.elverex.ringkit.ui.ChoiceRole
import com.elverex.ringkit.ui.RingNavigator
import com.elverex.ringkit.ui.RingScreen
import com.elverex.ringkit.ui.RowKind
import com.elverex.ringkit.ui.RowSpec
import com.elverex.ringkit.ui.adjustmentLinkRow
import com.elverex.ringkit.ui.adjustmentScreen
import com.elverex.ringkit.ui.formatCaptureDuration
import com.elverex.ringkit.ui.measuredWorkLabelProgress
import com.elverex.ringkit.ui.rowKind
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class RingRulesTest {
    @Test
    fun rowKindPrefersAdjustmentThenChoiceThenAction() {
        val tap = {}
        val step = {}
        // Kind follows this order: steppers on both sides make an adjustment, even with a toggle
        // role; otherwise a choice role decides; otherwise a tap makes an action; otherwise the
        // row is information.
        assertEquals(RowKind.INFORMATION, RowSpec("i", "INFO").rowKind())
        assertEquals(RowKind.ACTION, RowSpec("a", "ACT", onTap = tap).rowKind())
        assertEquals(RowKind.TOGGLE, RowSpec("t", "T", onTap = tap, choiceRole = ChoiceRole.TOGGLE).rowKind())
        assertEquals(RowKind.CHOICE_OF_N, RowSpec("c", "C", choiceRole = ChoiceRole.ONE_OF_N).rowKind())
        val adjust = RowSpec("x", "X", choiceRole = ChoiceRole.TOGGLE, onDec = step, onInc = step, onToggle = tap, enabled = true)
        assertEquals(RowKind.ADJUSTMENT, adjust.rowKind())
        // Only one of the two steppers is not an adjustment row.
        assertEquals(RowKind.INFORMATION, RowSpec("d", "D", onDec = step).rowKind())
        // The link opens through the given tap and clears the steppers, the toggle and enabled.
        val link = adjustmentLinkRow(adjust, tap)
        assertSame(tap, link.onOpen)
        assertEquals(listOf(null, null, null, null), listOf(link.onDec, link.onInc, link.onToggle, link.enabled))
        // Only an adjustment row may be linked; an information row is rejected.
        assertThrows(IllegalArgumentException::class.java) { adjustmentLinkRow(RowSpec("i", "INFO"), tap) }
    }

    @Test
    fun adjustmentScreenFollowsItsRowByKeyAndFallsBackToInitial(): Unit = runBlocking {
        val step = {}
        val initial = RowSpec("vol", "VOLUME", "3", onDec = step, onInc = step)
        // The stream holds a row under the same key with a newer sub, so the screen shows 4, not
        // the initial 3.
        val items = MutableStateFlow(listOf(initial.copy(sub = "4")))
        val rows = RingScreen.Rows("SOUND", items)
        val screen = rows.adjustmentScreen(initial)
        assertEquals("VOLUME", screen.title)
        assertEquals("4", screen.row.first().sub)
        // When the key is absent from the list, the screen falls back to the very initial row.
        items.value = emptyList()
        assertSame(initial, screen.row.first())
        // Building an adjustment screen from a row that is not an adjustment is rejected.
        assertThrows(IllegalArgumentException::class.java) { rows.adjustmentScreen(RowSpec("i", "INFO")) }
    }

    @Test
    fun healthAndStalenessFollowPolicyOrder() {
        var on = true
        // A 90 s ttl. enabled reads the local variable, so changing on later changes the result.
        val policy = SourcePolicy(ttl = 90.seconds, triggers = emptySet(), enabled = { on })
        val fresh = SourceState("v", fetchedAtMono = 1_000L)
        // Fetched at 1 000 ms: at 91 000 ms the age is exactly 90 000 ms and still fresh; one
        // millisecond later it is aging and stale.
        assertEquals(Health.FRESH, fresh.healthOf(policy, 91_000L))
        assertFalse(fresh.isStale(policy, 91_000L))
        assertEquals(Health.AGING, fresh.healthOf(policy, 91_001L))
        assertTrue(fresh.isStale(policy, 91_001L))
        // Coverage below full makes a value fetched this moment aging and stale.
        assertEquals(Health.AGING, fresh.copy(coverage = 0.5f).healthOf(policy, 1_000L))
        assertTrue(fresh.copy(coverage = 0.5f).isStale(policy, 1_000L))
        // A value with no fetch time, and an empty state, both count as aging.
        assertEquals(Health.AGING, SourceState("v").healthOf(policy, 0L))
        assertEquals(Health.AGING, SourceState<String>().healthOf(policy, 0L))
        val failed = SourceState<String>(lastError = IllegalStateException("offline"))
        // An error with no value is broken.
        assertEquals(Health.BROKEN, failed.healthOf(policy, 0L))
        // An error alongside a value reads as aging, not broken.
        assertEquals(Health.AGING, fresh.copy(lastError = IllegalStateException()).healthOf(policy, 91_001L))
        // A disabled policy overrides everything, including broken and fresh states.
        on = false
        assertEquals(Health.OFF, failed.healthOf(policy, 0L))
        assertEquals(Health.OFF, fresh.healthOf(policy, 1_000L))
    }

    @Test
    fun navigatorPopsOneScreenAndNeverTheRoot() {
        val root = RingScreen.DialPreview("ROOT")
        val nav = RingNavigator(root)
        // With nothing pushed, pop returns false and keeps the root.
        assertFalse(nav.pop())
        assertSame(root, nav.current)
        nav.push(RingScreen.DialPreview("A"))
        nav.push(RingScreen.DialPreview("B"))
        // Each pop removes one screen: after two pushes, two pops succeed and the third is refused
        // at the root.
        assertTrue(nav.pop())
        assertEquals("A", nav.current.title)
        assertTrue(nav.pop())
        assertFalse(nav.pop())
        assertSame(root, nav.current)
    }

    @Test
    fun measuredWorkShowsItsShareOrBusyOrNothing() {
        // Share is done over total, so 3/4 gives 0.75; 5/4 is capped at 1.
        assertEquals(CircleLabelProgress.Determinate(0.75f), Progress(3, 4).measuredWorkLabelProgress(busy = false))
        assertEquals(CircleLabelProgress.Determinate(1f), Progress(5, 4).measuredWorkLabelProgress(busy = true))
        // Zero done while busy shows indeterminate, not an empty bar. null shows indeterminate
        // when busy and nothing when idle.
        assertEquals(CircleLabelProgress.Indeterminate, Progress(0, 1).measuredWorkLabelProgress(busy = true))
        assertEquals(CircleLabelProgress.Indeterminate, null.measuredWorkLabelProgress(busy = true))
        assertNull(null.measuredWorkLabelProgress(busy = false))
    }

    @Test
    fun captureDurationDropsMillisAndDoesNotCapMinutes() {
        // Milliseconds are dropped: 999 ms gives 0:00, and 125 400 ms is 125 s, which gives 2:05.
        assertEquals("0:00", formatCaptureDuration(999L))
        assertEquals("2:05", formatCaptureDuration(125_400L))
        // An hour shows as 60 minutes, not rolled into hours. Negative input is rejected.
        assertEquals("60:00", formatCaptureDuration(3_600_000L))
        assertThrows(IllegalArgumentException::class.java) { formatCaptureDuration(-1L) }
    }
}
