/*
 * Renders the ring-kit screens: MenuScreen sends a menu route to the launcher grid or the generic
 * row list, and the hub, detail, launcher and rows screens each lay out a ScreenTitle followed by
 * their own content. The screens read the flows on their RingScreen models with collectAsState,
 * with initial values so the first frame can draw before any flow emits. A tap either pushes the
 * screen that an entry or spec builds onto RingNavigator, or runs that entry's own callback.
 * Scrolling screens attach verticalScroll and rotaryScroll to the same ScrollState. On round
 * surfaces, content stays inside the circle through roundSafeContentInset or computed insets.
 */
package com.elverex.ringkit.ui

import androidx.compose.foundation.ScrollState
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Icon
import androidx.wear.compose.material.Text

import com.elverex.designkit.ui.CircleAccent
import com.elverex.designkit.ui.CirclePlaceholderWord
import com.elverex.designkit.ui.CircleSurfaceClass
import com.elverex.designkit.ui.MenuDesign
import com.elverex.designkit.ui.MenuGridRole
import com.elverex.designkit.ui.RingIcons
import com.elverex.designkit.ui.RingTokens
import com.elverex.designkit.ui.LocalCircleSurfaceLayout
import com.elverex.designkit.ui.LocalCircleMenuDensity
import com.elverex.designkit.ui.menuGridSpec
import com.elverex.designkit.ui.LocalRoundChromeReservation
import com.elverex.designkit.ui.roundSafeContentInset
import com.elverex.designkit.ui.circleSafeTopInsetDp
import com.elverex.designkit.ui.ringIconAccent
import com.elverex.ringkit.data.Health

/** Dispatch rutan till rätt screen-composable. */
@Composable
fun MenuScreen(screen: RingScreen.Menu, nav: RingNavigator) = when (screen) {
  is RingScreen.Launcher -> LauncherScreen(screen, nav, screen.gridRole)
  is RingScreen.Rows -> RowsScreen(screen, nav)
}

/**
 * Dämpad, enradig rubrik överst på skärmen, med valfri ikon före texten.
 * Raden hålls inom den runda skärmens säkra innehållsyta.
 */
@Composable
internal fun ScreenTitle(
  text: String,
  icon: ImageVector? = null,
  topPadding: Dp = MenuDesign.roundTitleTopPadding,
) {
  // On a phone the PhoneScreenHeader above the screen carries the title.
  if (LocalCircleSurfaceLayout.current.surfaceClass != CircleSurfaceClass.ROUND) return
  // Reached only on ROUND surfaces. The row is centred so the title sits on the circle's vertical
  // axis, and when the safe width is narrower than the text it is cut to one line with an
  // ellipsis.
  Row(
    modifier = Modifier.fillMaxWidth().padding(top = topPadding).roundSafeContentInset(),
    horizontalArrangement = Arrangement.Center,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // Without an icon no spacer is added either, so the text alone stays exactly centred.
    if (icon != null) {
      Icon(
        imageVector = icon,
        contentDescription = null,
        modifier = Modifier.width(14.dp),
        tint = RingTokens.dim,
      )
      // Keeps a 6 dp gap between the 14 dp icon and the text.
      Spacer(Modifier.width(6.dp))
    }
    Text(
      text = text,
      color = RingTokens.dim,
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold,
      letterSpacing = 3.sp,
      maxLines = 1,
      overflow = TextOverflow.Ellipsis,
    )
  }
}

// ── Hub-grid (tre kolumner med stat-ringar) ────────────────────────────────────

@Composable
internal fun HubScreen(s: RingScreen.Hub, nav: RingNavigator) {
  // Rubrik, stat-ringar i rader om tre, sedan en valfri hörnknapp.
  Column(
    modifier = Modifier.fillMaxSize().padding(top = 6.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    ScreenTitle(s.title)
    Spacer(Modifier.height(6.dp))
    // For example, seven specs become rows of 3, 3 and 1, and the short last row is centred by the
    // column. An empty list draws no rows at all.
    s.rows.chunked(3).forEach { row ->
      Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Top) {
        row.forEach { spec ->
          val value by spec.value.collectAsState("–")
          val health by spec.health.collectAsState(Health.OFF)
          val rotation by spec.iconRotation.collectAsState(0f)
          // spec.detail() is called inside the click lambda, so the detail screen is built only
          // when the ring is tapped.
          StatRing(spec.icon, rotation, value, health, spec.label, { nav.push(spec.detail()) }, diameter = MenuDesign.statRingDiameter)
        }
      }
      // Every row is followed by 4 dp, including the last one, and the 2 dp below is added to that
      // before the corner ring.
      Spacer(Modifier.height(4.dp))
    }
    Spacer(Modifier.height(2.dp))
    s.corner?.let { corner ->
      // Tom etikett: hörnknappen visar bara ikonen.
      Box {
        // The screen returned by open() is pushed. Only when open() returns null is run invoked,
        // and if run is also null the tap does nothing.
        IconRing(
          corner.icon,
          "",
          { corner.open()?.let(nav::push) ?: corner.run?.invoke() },
          diameter = MenuDesign.cornerDiameter,
        )
        // Placeholder art: the corner's word sits inside the ring, not under it.
        CirclePlaceholderWord(corner.label, Modifier.size(MenuDesign.cornerDiameter))
      }
    }
  }
}

// ── Detalj / konfiguration (scrollbar) ─────────────────────────────────────────

@Composable
internal fun DetailScreen(s: RingScreen.Detail) {
  // The dash and empty strings are placeholders until the model's flows emit.
  val hero by s.hero.collectAsState("–")
  val sub by s.sub.collectAsState("")
  val freshness by s.freshness.collectAsState("")
  val health by s.health.collectAsState(Health.OFF)
  val progress by s.progress.collectAsState(null)
  // When the model has no refreshEnabled flow, refresh counts as always enabled.
  val refreshEnabled = s.refreshEnabled?.collectAsState(true)?.value ?: true
  // Touch scrolling and rotary input share this one state, so both move the same position.
  val scroll = rememberScrollState()
  Column(
    modifier = Modifier.fillMaxSize().verticalScroll(scroll).rotaryScroll(scroll),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    ScreenTitle(s.title, icon = s.icon)
    Spacer(Modifier.height(10.dp))
    Text(hero, color = RingTokens.ink, fontSize = 30.sp, fontWeight = FontWeight.Black)
    // The sub line is drawn only when it is non-empty, while the freshness line below is always
    // drawn so the spacing stays fixed.
    if (sub.isNotEmpty()) {
      Text(sub, color = RingTokens.dim, fontSize = 11.sp, textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().roundSafeContentInset())
    }
    Spacer(Modifier.height(6.dp))
    // ringColor(health) colours the freshness text, so its colour follows the model's health flow.
    Text(freshness, color = ringColor(health), fontSize = 10.5.sp, textAlign = TextAlign.Center,
      modifier = Modifier.fillMaxWidth().roundSafeContentInset())
    Spacer(Modifier.height(8.dp))
    s.actions.forEach { action ->
      RingRow(
        action.label, "",
        onAction = action.onRun,
        icon = action.icon,
        modifier = Modifier.fillMaxWidth().padding(top = 3.dp, bottom = 3.dp).roundSafeContentInset(),
        hold = action.holdToConfirm,
        // Destruktiva åtgärder får DANGER, övriga ikonens egen accent.
        accent = if (action.destructive) CircleAccent.DANGER else ringIconAccent(action.icon),
      )
    }
    // The REFRESH row appears only when onRefresh is set. While refresh is disabled, onAction is
    // null and the progress label is told that work is running through !refreshEnabled.
    if (s.onRefresh != null) {
      RingRow(
        "REFRESH", "",
        onAction = if (refreshEnabled) s.onRefresh else null,
        icon = RingIcons.refresh,
        modifier = Modifier.fillMaxWidth().padding(top = 3.dp, bottom = 3.dp).roundSafeContentInset(),
        labelProgress = progress.measuredWorkLabelProgress(!refreshEnabled),
      )
      Spacer(Modifier.height(6.dp))
    }
    // Leaves 24 dp of empty space below the last row when the column is scrolled to its end.
    Spacer(Modifier.height(24.dp))
  }
}

// ── Meny (app-rutnät) ──────────────────────────────────────────────────────────

@Composable
internal fun LauncherScreen(s: RingScreen.Launcher, nav: RingNavigator, gridRole: MenuGridRole) {
  val surface = LocalCircleSurfaceLayout.current
  // The grid spec depends on the surface class, the menu density and gridRole, and its diameter
  // and labelSize size every IconRing below.
  val grid = menuGridSpec(surface.surfaceClass, LocalCircleMenuDensity.current, gridRole)
  Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
    ScreenTitle(s.title)
    Spacer(Modifier.height(8.dp))
    RingMenuGrid(s.entries, grid) { entry ->
      val active by entry.active.collectAsState(null)
      // A liveLabel flow, when present, replaces the static label and starts from it. Without one,
      // the static label is used.
      val labelText = entry.liveLabel?.collectAsState(entry.label)?.value ?: entry.label
      IconRing(
        entry.icon,
        labelText,
        { entry.open()?.let(nav::push) ?: entry.run?.invoke() },
        active = active,
        diameter = grid.diameter,
        labelSize = grid.labelSize,
      )
    }
    Spacer(Modifier.height(24.dp))
  }
}

// ── Rader (generisk listskärm) ─────────────────────────────────────────────────

@Composable
internal fun RowsScreen(s: RingScreen.Rows, nav: RingNavigator) {
  // The list starts empty until the items flow emits.
  val items by s.items.collectAsState(emptyList())
  // Keyed on s, so a different Rows screen starts at the top, while recompositions of the same
  // screen keep their scroll position.
  val scroll = remember(s) { ScrollState(0) }
  // Listans sidoinset och säkra toppavstånd räknas från den kortaste sidan,
  // rubrikens reservation och den runda skärmens chrome-reservationer.
  BoxWithConstraints(Modifier.fillMaxSize()) {
    // The shorter side of the box, for example 192 on a 192 × 200 box.
    val safeSide = if (maxWidth < maxHeight) maxWidth else maxHeight
    val surface = LocalCircleSurfaceLayout.current
    val horizontalInsets = ringRowHorizontalInsets(surface.surfaceClass == CircleSurfaceClass.ROUND)
    val titleReservation = MenuDesign.roundTitleTopPadding + MenuDesign.roundTitleHeight
    val horizontalInset = horizontalInsets.start
    // The single inset that comes back is used as both the start and the end padding of every row.
    val listInset = rowsListInsetDp(
      minSide = safeSide.value,
      availableHeight = maxHeight.value,
      topReservation = titleReservation.value,
      horizontalInset = horizontalInset.value,
      chromeReservation = LocalRoundChromeReservation.current,
    ).dp
    // For example, a 200 dp width with a 20 dp inset leaves 160 dp for the row content.
    val listContentWidth = maxWidth - listInset * 2
    val safeTop = circleSafeTopInsetDp(safeSide.value, listContentWidth.value).dp
    Column(
      modifier = Modifier.fillMaxSize().verticalScroll(scroll).rotaryScroll(scroll),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      ScreenTitle(s.title)
      // ScreenTitle has already used roundTitleTopPadding, so that amount is taken off safeTop,
      // with 8 dp as the floor. With safeTop 30 and padding 12 the spacer is 18 dp, and with
      // safeTop 14 it is 8 dp.
      Spacer(Modifier.height(maxOf(safeTop - MenuDesign.roundTitleTopPadding, 8.dp)))
      items.forEach { spec ->
        val modifier = Modifier.fillMaxWidth().padding(top = 3.dp, bottom = 3.dp).padding(start = listInset, end = listInset)
        RowOfKind(s, spec, nav, modifier)
      }
      Spacer(Modifier.height(8.dp))
      // Matches the top safe inset at the bottom, so the last row can scroll up into the safe
      // area.
      Spacer(Modifier.height(safeTop))
    }
  }
}

/** One row of [s], drawn as its kind asks; the round and the phone lists share it. */
@Composable
internal fun RowOfKind(s: RingScreen.Rows, spec: RowSpec, nav: RingNavigator, modifier: Modifier) {
  // RowOfKind is shared by the round and phone lists, so every row kind is drawn here and only the
  // modifier differs between callers.
  when (spec.rowKind()) {
    RowKind.ADJUSTMENT -> {
      // adjustmentScreen(spec) is built inside the open callback, so only when the row is tapped.
      val row = adjustmentLinkRow(spec) { nav.push(s.adjustmentScreen(spec)) }
      RingRow(row.title, row.sub, row.onOpen, row.icon, modifier, accent = row.accent, cueText = spec.hint.orEmpty())
    }
    RowKind.TOGGLE, RowKind.CHOICE_OF_N -> {
      val choiceRow = choiceRowInteraction(spec)
      // TOGGLE and CHOICE_OF_N specs must carry onSelect. A null value makes requireNotNull throw
      // IllegalArgumentException during composition.
      RingChoiceRow(spec.title, spec.sub, spec.choices, spec.choiceRole, requireNotNull(spec.onSelect), spec.icon, spec.accent, modifier, choiceRow.holdMs, choiceRow.timing, trailingHint = spec.hint)
    }
    // Information and action rows share RingRow, and a missing hint becomes an empty cue text.
    RowKind.INFORMATION, RowKind.ACTION ->
      RingRow(
        spec.title,
        spec.sub,
        spec.onTap,
        spec.icon,
        modifier,
        spec.holdToConfirm,
        holdMs = spec.holdMs,
        accent = spec.accent,
        labelProgress = spec.labelProgress,
        centerValue = spec.centerValue,
        timing = spec.actionTiming,
        cueText = spec.hint.orEmpty(),
      )
  }
}
