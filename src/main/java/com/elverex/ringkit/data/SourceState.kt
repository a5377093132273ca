package com.elverex.ringkit.data

/**
 * Checks run in order: OFF beats everything, and BROKEN needs both no value and an error. Partial
 * coverage stays AGING even when freshly fetched.
 */
fun SourceState<*>.healthOf(policy: SourcePolicy, nowMono: Long): Health = when {
    !policy.enabled() -> Health.OFF
    value == null && lastError != null -> Health.BROKEN
    value == null -> Health.AGING
    fetchedAtMono == null -> Health.AGING
    coverage < 1f -> Health.AGING
    nowMono - fetchedAtMono > policy.ttl.inWholeMilliseconds -> Health.AGING
    else -> Health.FRESH
}

/** True when the source should be considered for fetching (not a simple age freshness query). */
fun SourceState<*>.isStale(policy: SourcePolicy, nowMono: Long): Boolean =
    value == null || fetchedAtMono == null || coverage < 1f ||
        nowMono - fetchedAtMono > policy.ttl.inWholeMilliseconds

/**
 * What is known about one source: its last [value] (null until one arrives), the [lastError] of the
 * latest failed fetch, the monotonic time of the last successful fetch, and the share of the source
 * that fetch covered (1 = complete).
 */
data class SourceState<out T>(
    val value: T? = null,
    val lastError: Throwable? = null,
    val fetchedAtMono: Long? = null,
    val coverage: Float = 1f,
)
