package io.v1d.chathelper.companion

/**
 * The loaded companion surface. The counts are totals over all [entities].
 */
data class CompanionSnapshot(
    val health: HubHealth,
    val generatedAt: Long,
    val entities: List<EntitySummary>,
    val truncated: Boolean,
) {
    /**
     * Evaluated once per instance; entities with 3 and 5 conversations give 8.
     */
    val conversationCount: Int = entities.sumOf { it.conversationCount }
    val messageCount: Int = entities.sumOf { it.messageCount }
    val gapCount: Int = entities.sumOf { it.gapCount }
}
