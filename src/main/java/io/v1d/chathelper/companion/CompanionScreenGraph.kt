/*
 * Builds the tree of ring screens for the companion app from the view model's state, configuration
 * and updater flows. root assembles a hub of four stat rows plus a settings launcher. Stat details
 * and rows lead on to the people, gap, person, timeline and settings screens. Those screens share
 * the row helpers here, so entityRow serves the people and gap lists and emptyRow stands in for a
 * list with nothing to show. Row taps push screens through navigator, so createNavigator must run
 * before any row is tapped.
 */
package io.v1d.chathelper.companion

import androidx.compose.ui.graphics.vector.ImageVector

import com.elverex.designkit.ui.CircleLabelProgress
import com.elverex.designkit.ui.RingIcons
import com.elverex.releasekit.UpdateProgress
import com.elverex.releasekit.UpdateRowAction
import com.elverex.releasekit.UpdateRowModel
import com.elverex.releasekit.UpdateState
import com.elverex.ringkit.data.Health
import com.elverex.ringkit.data.SourceId
import com.elverex.ringkit.ui.ActionSpec
import com.elverex.ringkit.ui.LaunchSpec
import com.elverex.ringkit.ui.RingNavigator
import com.elverex.ringkit.ui.RingScreen
import com.elverex.ringkit.ui.RowSpec
import com.elverex.ringkit.ui.StatRowSpec

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * onConfigure is shared by the connection detail action, the setup empty row and the settings
 * configure row.
 */
internal class CompanionScreenGraph(private val viewModel: CompanionViewModel, private val onConfigure: () -> Unit) {
    /**
     * Set only by createNavigator. Tap lambdas read it at tap time rather than when the row is
     * built, so reading it before createNavigator has run throws.
     */
    lateinit var navigator: RingNavigator
        private set

    /**
     * Each call builds a fresh root hub and replaces the previous navigator.
     */
    fun createNavigator(): RingNavigator {
        navigator = RingNavigator(root())
        return navigator
    }

    /**
     * The stats appear on the hub in this order: connection, then people, threads and gaps.
     */
    private fun root(): RingScreen = RingScreen.Hub(
        "CHAT HELPER",
        listOf(
            connectionStat(),
            countStat("people", "PEOPLE", RingIcons.speaker) { it.entities.size },
            countStat("conversations", "THREADS", RingIcons.book) { it.conversationCount },
            countStat("gaps", "GAPS", RingIcons.warning) { it.gapCount },
        ),
        LaunchSpec(RingIcons.gear, "SETTINGS", SettingsScreenFunction(this)),
    )

    private fun connectionStat(): StatRowSpec {
        // One presentation flow feeds the value, the health and every detail field. Because it is
        // a cold combine, each collector runs its own copy of it.
        val connection = connectionFlow()
        return StatRowSpec(SourceId("hub"), RingIcons.wifi, "CONNECTION", connection.map { it.value }, ConnectionHealthFlow(connection), detail = { RingScreen.Detail("CONNECTION", RingIcons.wifi, SourceId("hub"), ConnectionDetailHeroFlow(connection), ConnectionDetailSubFlow(connection), ConnectionDetailFreshnessFlow(connection), ConnectionDetailHealthFlow(connection), ConnectionDetailProgressFlow(connection), listOf(ActionSpec("CONFIGURE", RingIcons.gear, onConfigure)), RefreshReference(viewModel), ConnectionRefreshEnabledFlow(connection)) })
    }

    /**
     * The value shows "–" while no snapshot is known, while health follows every state, so an
     * offline hub still colours the stat.
     */
    private fun countStat(id: String, label: String, icon: ImageVector, count: (CompanionSnapshot) -> Int): StatRowSpec {
        val value: Flow<String> = CountStatMapFlow(viewModel.state, count)
        // Health takes the state without the count lambda, so the three count stats share one
        // health rule.
        val health: Flow<Health> = CountStatHealthFlow(viewModel.state)
        // The gaps stat opens the gap list; every other count opens the people list.
        return StatRowSpec(SourceId(id), icon, label, value, health, detail = if (id == "gaps") CountStatGapsRef(this) else CountStatPeopleRef(this))
    }

    /**
     * One row per person of the last snapshot, kept while refreshing or offline; without one, or
     * with no people, one emptyRow explains why instead of showing a blank list.
     */
    internal fun peopleScreen(): RingScreen.Rows =
        RingScreen.Rows("PEOPLE", PeopleScreenStateMap(viewModel.state, this))

    /**
     * The id keeps keys unique within a list. The title keeps at most 48 characters after
     * uppercasing, so a 60-character name shows only its first 48. The tap captures this entity,
     * so the person screen shows the snapshot that built the row.
     */
    internal fun entityRow(entity: EntitySummary): RowSpec = RowSpec(
        key = "entity:${entity.id}",
        title = entity.title.uppercase().take(48),
        sub = entitySubtitle(entity),
        icon = null,
        hint = "Open this person's captured conversations.",
        onTap = { navigator.push(personScreen(entity)) }
    )

    /**
     * flowOf emits once, so the person screen does not follow later refreshes. The screen title is
     * capped at 32 characters and conversation titles at 48.
     */
    internal fun personScreen(entity: EntitySummary): RingScreen.Rows = RingScreen.Rows(entity.title.uppercase().take(32), flowOf(entity.conversations.map { conversation ->
        RowSpec(key = "conversation:${conversation.id}", title = conversation.title.uppercase().take(48), sub = conversationSubtitle(conversation), icon = null, hint = "Open the latest read-only timeline from this platform.", onTap = { navigator.push(timelineScreen(conversation)) })
    }.ifEmpty { listOf(passiveRow("no-threads", "NO CONVERSATIONS", "Nothing captured yet.")) }))

    /**
     * Message keys combine the conversation id with the list index, so two identical messages
     * still get distinct keys. Each sub keeps at most 180 characters of text before the time. The
     * truncation row comes after the messages or after the no-messages row, so a truncated empty
     * timeline shows both.
     */
    private fun timelineScreen(conversation: ConversationSummary): RingScreen.Rows = RingScreen.Rows(conversation.platform.uppercase().take(32), flowOf(
        conversation.messages.mapIndexed { index, message -> RowSpec(key = "message:${conversation.id}:$index", title = message.sender.uppercase().take(48), sub = "${messageText(message).take(180)} · ${messageTime(message.messageAt)}", icon = null) }.ifEmpty { listOf(passiveRow("no-messages", "NO MESSAGES", "Timeline is empty.")) } +
            if (conversation.truncated) listOf(passiveRow("truncated", "LATEST 16 SHOWN", "Open the Hub archive for the complete timeline.")) else emptyList()
    ))

    /**
     * One row per entity with gaps, keyed by its id; a row opens that person.
     */
    internal fun gapsScreen(): RingScreen.Rows =
        RingScreen.Rows("KNOWN GAPS", GapsScreenMapFlow(viewModel.state, this))

    /**
     * combine rebuilds all five rows whenever the configuration or the updater state emits, and it
     * emits nothing until both have emitted once.
     */
    internal fun settingsScreen(): RingScreen.Rows = RingScreen.Rows("SETTINGS", combine(viewModel.configuration, viewModel.updater.state) { config, update ->
        val updateRow = viewModel.updater.row(update)
        listOf(
            RowSpec(key = "origin", title = "HUB ORIGIN", sub = config.origin ?: "NOT CONFIGURED", icon = RingIcons.link),
            RowSpec(key = "token", title = "DEVICE TOKEN", sub = if (config.tokenStored) "STORED IN KEYSTORE" else "NOT STORED", icon = RingIcons.check),
            RowSpec(key = "configure", title = "CONFIGURE HUB", sub = "PRIVATE HTTPS + DEVICE TOKEN", icon = RingIcons.gear, onTap = onConfigure),
            updateRow(updateRow, update),
            RowSpec(key = "clear", title = "CLEAR CONNECTION", sub = "DELETE TOKEN AND KEY", icon = RingIcons.trash, onTap = ClearConfigurationAction(viewModel), destructive = true),
        )
    })

    /**
     * The row's content comes from the model, while the raw state only chooses the hint.
     */
    private fun updateRow(model: UpdateRowModel, state: UpdateState): RowSpec = RowSpec(
        key = "update",
        title = "APP UPDATE",
        sub = model.sub,
        icon = RingIcons.download,
        // NONE means there is nothing to run, so the row is not clickable.
        onTap = model.action.takeUnless { it == UpdateRowAction.NONE }?.let { action -> { viewModel.updater.run(action) } },
        labelProgress = when (val progress = model.progress) {
            is UpdateProgress.Determinate -> CircleLabelProgress.Determinate(progress.fraction)
            // Each update progress kind maps to the matching label progress, and a null progress
            // leaves the label without one.
            UpdateProgress.Indeterminate -> CircleLabelProgress.Indeterminate
            null -> null
        },
        hint = if (state is UpdateState.Failed) "Retry the signed Chat Helper companion release manifest." else "Check, download and verify a signed companion update.",
    )

    /**
     * The when covers all four states. Configuration-required and offline give tappable rows that
     * configure or refresh, while refreshing and ready give passive rows; the ready one means the
     * archive itself is empty.
     */
    internal fun emptyRow(state: CompanionState): RowSpec = when (state) {
        is CompanionState.ConfigurationRequired -> actionRow("setup", "CONFIGURATION REQUIRED", "Tap to connect the Hub.", onConfigure)
        is CompanionState.Offline -> actionRow("offline", state.reason.label, state.reason.detail, EmptyRowRefresh(viewModel))
        is CompanionState.Refreshing -> passiveRow("loading", "LOADING HUB", "Performing a real archive GET.")
        is CompanionState.Ready -> passiveRow("empty", "ARCHIVE EMPTY", "Capture a conversation, then refresh.")
    }

    /**
     * The current time is read on each emission of either source, so freshness is judged when
     * state or configuration changes, not when the value is displayed.
     */
    private fun connectionFlow(): Flow<ConnectionPresentation> =
        combine(viewModel.state, viewModel.configuration) { state, configuration ->
            connectionPresentation(state, configuration.origin, System.currentTimeMillis())
        }
}
