package io.v1d.chathelper.companion

/** Result of a hub HTTP exchange. */
public sealed interface TransportResult {
    public data class Response(
        val status: Int,
        val contentType: String?,
        val body: String,
    ) : TransportResult

    /**
     * Holds no status or body, only the failure reason.
     */
    public data class Failure(val reason: HubFailure) : TransportResult
}
