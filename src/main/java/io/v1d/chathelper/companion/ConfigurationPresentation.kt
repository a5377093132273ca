/*
 * Saved hub origin and whether a token is stored, for display.
 */
package io.v1d.chathelper.companion

data class ConfigurationPresentation(
    val origin: String?,
    val tokenStored: Boolean,
)
