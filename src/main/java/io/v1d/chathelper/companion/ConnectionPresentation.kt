/*
 * Display text, health and refreshing flag describing the current hub connection.
 */
package io.v1d.chathelper.companion

import com.elverex.ringkit.data.Health

data class ConnectionPresentation(
    val value: String,
    val hero: String,
    val detail: String,
    val freshness: String,
    val health: Health,
    val refreshing: Boolean = false,
)
