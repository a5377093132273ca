/*
 * Fetches the release manifest and its detached signature, verifies them with the pinned key, and
 * reports the outcome as a ReleaseFetchResult. Any exception from fetching, decoding or
 * verification is caught in fetchNewest and becomes a Failure instead of propagating.
 */
package io.v1d.chathelper.companion

import com.elverex.releasekit.ReleaseFetchResult
import com.elverex.releasekit.ReleaseProductContract
import com.elverex.releasekit.ReleaseSource
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets

object CompanionReleaseSource : ReleaseSource {
    override fun fetchNewest(product: ReleaseProductContract): ReleaseFetchResult {
        return try {
            val manifest = fetch(MANIFEST_URL, MAX_MANIFEST_BYTES)
            val signature = fetch("$MANIFEST_URL.sig", MAX_SIGNATURE_BYTES)
                .toString(StandardCharsets.UTF_8).trim()
            val candidate = verifySignedManifest(
                manifest = manifest,
                encodedSignature = signature,
                rawPublicKey = manifestPublicKey(),
                nowEpochMs = System.currentTimeMillis(),
            )
            // Checked again against the product passed in, whose policy may differ from the
            // CompanionReleaseProduct.ANDROID policy used inside verifySignedManifest.
            require(product.assetUrlPolicy.allows(candidate.downloadUrl)) {
                "release APK is outside the product origin"
            }
            ReleaseFetchResult.Success(candidate)
        } catch (error: Exception) {
            // Line breaks collapse to single spaces and the text is cut to 160 characters. A
            // generic message is used when nothing remains.
            ReleaseFetchResult.Failure(
                error.message.orEmpty()
                    .replace(Regex("[\\r\\n]+"), " ")
                    .take(160)
                    .ifBlank { "signed release manifest rejected" },
            )
        }
    }

    private fun fetch(rawUrl: String, limit: Int): ByteArray {
        val connection = URL(rawUrl).openConnection() as HttpURLConnection
        return try {
            connection.requestMethod = "GET"
            connection.connectTimeout = 10_000
            connection.readTimeout = 15_000
            // Redirects are not followed, so a 3xx response fails the HTTP 200 check below.
            connection.instanceFollowRedirects = false
            connection.setRequestProperty("Accept", "application/json, text/plain")
            connection.setRequestProperty("User-Agent", CompanionReleaseProduct.ANDROID.userAgent)
            require(connection.responseCode == HttpURLConnection.HTTP_OK) {
                "release manifest HTTP ${connection.responseCode}"
            }
            connection.inputStream.use { input ->
                val output = ByteArrayOutputStream()
                val buffer = ByteArray(4096)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    // The size is checked before writing, so the body may reach the limit exactly
                    // but not exceed it; a 65,537-byte manifest is rejected.
                    require(
                        output.size().toLong() + read.toLong() <= limit.toLong(),
                    ) {
                        "release manifest is oversized"
                    }
                    output.write(buffer, 0, read)
                }
                output.toByteArray()
            }
        } finally {
            connection.disconnect()
        }
    }
}
