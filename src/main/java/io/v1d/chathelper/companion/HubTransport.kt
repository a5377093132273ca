/*
 * Declares a transport that fetches a hub path using credentials. It also maps a response to a
 * failure, or to null when the response is usable.
 */
package io.v1d.chathelper.companion

interface HubTransport {
    fun get(credentials: HubCredentials, path: String): TransportResult
}

internal fun statusFailure(result: TransportResult.Response): HubFailure? =
    when {
        // 401 and 403 are tested before the 2xx range, so they become Authentication rather than a
        // generic Http failure.
        result.status == 401 || result.status == 403 -> HubFailure.Authentication
        result.status !in 200..299 -> HubFailure.Http(result.status)
        // Only the media type before any parameters is compared, so "application/json;
        // charset=utf-8" passes. A missing content type becomes empty and yields Incompatible.
        result.contentType.orEmpty().substringBefore(';').equals(
            "application/json",
            ignoreCase = true,
        ) -> null
        else -> HubFailure.Incompatible
    }
