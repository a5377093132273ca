/*
 * Read-only summary of one entity built by parseEntity: identity, kind, platforms, activity
 * counts, latest observation time and its conversation previews.
 */
package io.v1d.chathelper.companion

data class EntitySummary(
    val id: String,
    val title: String,
    val kind: String,
    val platforms: List<String>,
    val conversationCount: Int,
    val messageCount: Int,
    val gapCount: Int,
    val seamCount: Int,
    val lastObservedAt: Long?,
    val conversations: List<ConversationSummary>,
    val truncated: Boolean
)
