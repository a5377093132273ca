/*
 * Result of reading stored settings: nothing saved, valid credentials, or an unreadable entry with
 * a reason.
 */
package io.v1d.chathelper.companion

sealed interface StoredConfiguration {
    data object Missing : StoredConfiguration
    data class Available(val credentials: HubCredentials) : StoredConfiguration
    data class Corrupt(val reason: String) : StoredConfiguration
}
