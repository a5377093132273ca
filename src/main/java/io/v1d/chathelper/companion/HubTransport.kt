package io.v1d.chathelper.companion

/**
 * Implementations report each GET as a TransportResult, which statusFailure classifies when it is
 * a Response.
 */
interface HubTransport {
    fun get(credentials: HubCredentials, path: String): TransportResult
}
