/*
 * Carries either the accepted HubCredentials or a textual reason they were rejected.
 */
package io.v1d.chathelper.companion

sealed interface CredentialsResult {
    data class Accepted(val value: HubCredentials) : CredentialsResult
    data class Rejected(val reason: String) : CredentialsResult
}
