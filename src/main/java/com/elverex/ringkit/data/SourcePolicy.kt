package com.elverex.ringkit.data

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * Flags are lambdas, so each health or staleness check reads the current setting without
 * rebuilding the policy. ttl is compared in whole milliseconds against monotonic fetch time: a 90s
 * ttl turns AGING after 90,000 ms.
 */
data class SourcePolicy(
    val ttl: Duration,
    /** What kind of activity counts as "the data is being seen" and triggers a fetch. */
    val triggers: Set<Trigger>,
    @Suppress("unused") val stagePriority: Int = 100,
    /** Whether the source is enabled; health reads OFF when this returns false. */
    val enabled: () -> Boolean = { true },
    /**
     * Whether automatic triggers may start a fetch: false = manual-only.
     * Defaults true (fetch on demand).
     */
    val automaticEnabled: () -> Boolean = { true },
    /**
     * Optional reason this source is locally unavailable for fetching (an unmet [FetchPlan]);
     * null when nothing blocks it.
     */
    val blockedPlan: () -> FetchPlan? = { null },
    /** Retry delays after failures. */
    val retryBackoff: List<Duration> = listOf(30.seconds, 2.minutes, 10.minutes),
    /** Abort in-flight fetch when the source is removed from visible rendering. */
    val cancelOnHide: Boolean = false,
    /** If it returns non-null, the source is scoped to that context key. */
    val contextKey: () -> String? = { null },
)
