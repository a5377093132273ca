package io.v1d.chathelper.companion

/** Hub metadata needed by the app. */
data class HubHealth(
    val version: String,
    val schemaVersion: String,
    val aiConfigured: Boolean,
)
