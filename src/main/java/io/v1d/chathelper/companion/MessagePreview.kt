/*
 * Holds a sender, text, an optional messageAt value and optional media string.
 */
package io.v1d.chathelper.companion

data class MessagePreview(
    val sender: String,
    val text: String,
    val messageAt: Long?,
    val media: String?,
)
