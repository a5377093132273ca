/*
 * One conversation's identifiers, counts, last-observed time and message previews, with a flag set
 * when the message list is truncated.
 */
package io.v1d.chathelper.companion

data class ConversationSummary(
    val id: String,
    val threadId: String,
    val title: String,
    val kind: String,
    val platform: String,
    val messageCount: Int,
    val gapCount: Int,
    val seamCount: Int,
    val lastObservedAt: Long?,
    val latest: MessagePreview?,
    val messages: List<MessagePreview>,
    val truncated: Boolean,
)
