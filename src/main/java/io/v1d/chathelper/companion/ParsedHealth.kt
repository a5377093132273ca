package io.v1d.chathelper.companion

/**
 * File-private, so only code in this file can use it.
 */
private data class ParsedHealth(
    val ready: Boolean,
    val dbStatus: String,
    val health: HubHealth,
)
