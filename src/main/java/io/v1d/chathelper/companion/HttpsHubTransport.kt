/*
 * Performs authenticated HTTPS GET requests against the hub and turns every outcome into a
 * TransportResult. get opens a connection to origin plus path, sends the token as a bearer header,
 * reads the body through readBounded and disconnects in a finally block. Any status, including
 * non-2xx, comes back as a Response carrying its body, so the caller judges the status. Only
 * thrown exceptions become a Failure, and the exception's type picks the reason.
 */
package io.v1d.chathelper.companion

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.SocketTimeoutException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException

class HttpsHubTransport : HubTransport {
    override fun get(credentials: HubCredentials, path: String): TransportResult {
        return try {
            val connection = URL(credentials.origin + path).openConnection() as HttpsURLConnection
            try {
                connection.requestMethod = "GET"
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                // Redirects are not followed, so a 3xx status is returned as a Response with its
                // own body.
                connection.instanceFollowRedirects = false
                connection.setRequestProperty("Accept", "application/json")
                connection.setRequestProperty("Authorization", "Bearer ${credentials.token}")
                connection.setRequestProperty("User-Agent", "chat-helper-companion")
                val code = connection.responseCode
                // errorStream can be null when there is no error body; stream?.use and orEmpty
                // then give an empty string.
                val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                TransportResult.Response(
                    status = code,
                    contentType = connection.contentType,
                    body = stream?.use { readBounded(it) }.orEmpty()
                )
            } finally {
                connection.disconnect()
            }
        } catch (_: SocketTimeoutException) {
            TransportResult.Failure(HubFailure.Timeout)
        } catch (_: SSLException) {
            TransportResult.Failure(HubFailure.Tls)
        } catch (_: IOException) {
            TransportResult.Failure(HubFailure.Offline)
        } catch (_: Exception) {
            // Non-I/O exceptions end up here, for example the ClassCastException raised when
            // origin plus path does not open an HTTPS connection.
            TransportResult.Failure(HubFailure.Incompatible)
        }
    }

    // Reads the whole body as UTF-8, failing once it grows past MAX_BODY_BYTES.
    private fun readBounded(input: InputStream): String {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            // The check runs before writing, so the buffer never exceeds the cap. With 2,096,000
            // bytes held, a 4,096-byte read would reach 2,100,096, which is over 2,097,152, so it
            // throws. get catches this as Offline.
            if (output.size() + read > MAX_BODY_BYTES) {
                throw IOException("Hub response exceeds the companion budget")
            }
            output.write(buffer, 0, read)
        }
        return output.toString(Charsets.UTF_8.name())
    }

    private companion object {
        const val TIMEOUT_MS = 12_000
        const val MAX_BODY_BYTES = 2 * 1024 * 1024
    }
}
