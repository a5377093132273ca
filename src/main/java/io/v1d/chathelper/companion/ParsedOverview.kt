package io.v1d.chathelper.companion

/**
 * File-private, so only code in this file can use it.
 */
private data class ParsedOverview(
    val generatedAt: Long,
    val entities: List<EntitySummary>,
    val truncated: Boolean,
)
