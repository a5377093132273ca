package io.v1d.chathelper.companion

import com.elverex.designkit.ui.RingIcons
import com.elverex.ringkit.data.Health
import com.elverex.ringkit.ui.RowSpec

/**
 * How fresh the shown companion data is: a snapshot is fresh unless the hub is
 * offline; without one, a refresh in flight is aging and a failure is broken.
 */
internal fun contentHealth(state: CompanionState): Health = when {
    // Checked first, so Offline with older data still shows it, as aging rather than broken.
    snapshotFrom(state) != null ->
        if (state is CompanionState.Offline) Health.AGING else Health.FRESH
    state is CompanionState.Refreshing -> Health.AGING
    state is CompanionState.Offline -> Health.BROKEN
    else -> Health.OFF
}

internal fun passiveRow(key: String, title: String, sub: String): RowSpec =
    RowSpec(key = key, title = title, sub = sub)

/**
 * The icon is always refresh, whatever the action does.
 */
internal fun actionRow(
    key: String,
    title: String,
    sub: String,
    action: () -> Unit,
): RowSpec = RowSpec(
    key = key,
    title = title,
    sub = sub,
    icon = RingIcons.refresh,
    onTap = action,
)
