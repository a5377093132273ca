/*
 * Turns companion state and archive summaries into the uppercase labels shown on screen.
 * connectionPresentation picks the texts and the Health value for each CompanionState variant.
 * connectionPresentation, conversationSubtitle and entitySubtitle all use ageLabel for relative
 * times, so a caller can pass one now to every label.
 */
package io.v1d.chathelper.companion

import com.elverex.ringkit.data.Health
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The Health value depends on whether earlier data exists. With an earlier result, a refresh shows
 * FRESH and an offline state shows AGING; without one, they show AGING and BROKEN.
 */
fun connectionPresentation(
    state: CompanionState,
    origin: String?,
    now: Long,
): ConnectionPresentation = when (state) {
    is CompanionState.ConfigurationRequired -> ConnectionPresentation(
        value = "SETUP",
        hero = "CONFIGURATION REQUIRED",
        detail = state.reason ?: "Add the private Hub origin and device token.",
        freshness = origin ?: "NO HUB ORIGIN",
        health = Health.OFF,
    )
    is CompanionState.Refreshing -> ConnectionPresentation(
        value = "CHECKING",
        hero = "CONTACTING HUB",
        detail = state.previous?.health?.let(::healthDetail)
            ?: "Performing a real health and archive GET.",
        freshness = origin ?: "PRIVATE HTTPS",
        health = if (state.previous == null) Health.AGING else Health.FRESH,
        refreshing = true,
    )
    is CompanionState.Ready -> ConnectionPresentation(
        value = "READY",
        hero = "HUB READY",
        detail = healthDetail(state.snapshot.health),
        freshness = "REFRESHED ${ageLabel(state.refreshedAt, now)}",
        health = Health.FRESH,
    )
    is CompanionState.Offline -> ConnectionPresentation(
        value = "OFFLINE",
        hero = state.reason.label,
        detail = state.reason.detail,
        freshness = "ATTEMPTED ${ageLabel(state.attemptedAt, now)}",
        health = if (state.previous == null) Health.BROKEN else Health.AGING,
    )
}

fun healthDetail(health: HubHealth): String =
    "v${health.version} · DB ${health.schemaVersion} · ${
        if (health.aiConfigured) "AI READY" else "AI NOT CONFIGURED"
    }"

/**
 * Counts whole elapsed minutes, rounding down, and returns UNKNOWN for a null, zero or negative
 * timestamp. A future timestamp is clamped to zero elapsed time and reads NOW.
 */
fun ageLabel(timestamp: Long?, now: Long = System.currentTimeMillis()): String {
    if (timestamp == null || timestamp <= 0) return "UNKNOWN"
    val minutes = ((now - timestamp).coerceAtLeast(0) / 60_000)
    return when {
        minutes < 1 -> "NOW"
        minutes < 60 -> "${minutes}M AGO"
        // Each bucket divides down: 90 minutes gives 1H AGO and 3000 minutes gives 2D AGO.
        minutes < 24 * 60 -> "${minutes / 60}H AGO"
        else -> "${minutes / (24 * 60)}D AGO"
    }
}

/**
 * The zone is the device default, read once when this value is created, and month names are
 * English regardless of the device locale.
 */
private val MESSAGE_TIME = DateTimeFormatter.ofPattern("d MMM yyyy · HH:mm", Locale.ENGLISH)
    .withZone(ZoneId.systemDefault())

fun messageTime(timestamp: Long?): String =
    timestamp?.let { MESSAGE_TIME.format(Instant.ofEpochMilli(it)) } ?: "TIME UNKNOWN"

fun conversationSubtitle(conversation: ConversationSummary, now: Long = System.currentTimeMillis()): String =
    listOf(
        conversation.platform.uppercase(),
        "${conversation.messageCount} MSG",
        if (conversation.gapCount > 0) {
            "${conversation.gapCount} GAP${if (conversation.gapCount == 1) "" else "S"}"
        } else {
            // A null entry is dropped by filterNotNull, so zero gaps adds no empty segment; one
            // gap reads 1 GAP and three read 3 GAPS.
            null
        },
        ageLabel(conversation.lastObservedAt, now),
    ).filterNotNull().joinToString(" · ")

/**
 * An entity with no platforms joins to an empty string and falls back to UNKNOWN.
 */
fun entitySubtitle(entity: EntitySummary, now: Long = System.currentTimeMillis()): String =
    listOf(
        entity.platforms.joinToString("+").uppercase().ifBlank { "UNKNOWN" },
        "${entity.messageCount} MSG",
        ageLabel(entity.lastObservedAt, now),
    ).joinToString(" · ")

/**
 * Blank text is replaced by a media placeholder, and any media value other than video or image
 * gives [NO TEXT].
 */
fun messageText(message: MessagePreview): String = message.text.ifBlank {
    when (message.media) {
        "video" -> "[VIDEO]"
        "image" -> "[PHOTO]"
        else -> "[NO TEXT]"
    }
}
