/*
 * Fetches the latest-release JSON from the GitHub REST API, turns it into a GitHubRelease, then
 * picks one asset and builds a ReleaseCandidate from it. newestRelease throws on transport, HTTP
 * or JSON errors, and fetchNewest catches every Exception and returns it as a Failure, so callers
 * always get a result object.
 */
package com.elverex.releasekit

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets

/**
 * Reads the newest public release of the product's GitHub repository and offers its first APK
 * asset whose API URL the product's policy allows, with that asset's size and SHA-256 digest.
 */
object PublicReleaseClient {
    /** Origin of the GitHub REST API; tests point it at a local server. */
    internal var apiOrigin = "https://api.github.com"

    fun fetchNewest(product: ReleaseProductContract): ReleaseFetchResult {
        // A product with no repository fails at once, before any network call.
        val repository = product.gitHubRepository
            ?: return ReleaseFetchResult.Failure("no public release repository is named")
        return try {
            val release = newestRelease(repository, product.userAgent)
            // Takes the first match in the order the JSON lists assets; the suffix test ignores
            // case, so "app.APK" counts.
            val asset = release.assets.firstOrNull {
                it.name.endsWith(".apk", ignoreCase = true) && product.assetUrlPolicy.allows(it.apiUrl)
            } ?: return ReleaseFetchResult.Failure("release ${release.tagName} has no allowed APK")
            // An asset with no digest, or one that is not a SHA-256, fails the fetch rather than
            // offering an unverifiable download.
            val sha256 = asset.digest?.normalizedSha256()
                ?: return ReleaseFetchResult.Failure("release APK has no SHA-256 digest")
            // One leading "v" is dropped, e.g. tag "v2.1.0" gives version "2.1.0"; downloadUrl is
            // the asset's API URL, which UpdateController fetches with an octet-stream Accept
            // header.
            ReleaseFetchResult.Success(
                ReleaseCandidate(
                    versionName = release.tagName.removePrefix("v"),
                    releaseName = asset.name,
                    downloadUrl = asset.apiUrl,
                    sizeBytes = asset.sizeBytes,
                    sha256 = sha256,
                ),
            )
        } catch (error: Exception) {
            // A null exception message falls back to a fixed reason, since Failure.reason is shown
            // to the user.
            ReleaseFetchResult.Failure(error.message ?: "public release lookup failed")
        }
    }

    private fun newestRelease(repository: String, userAgent: String): GitHubRelease {
        val connection = URL("$apiOrigin/repos/$repository/releases/latest").openConnection() as HttpURLConnection
        val body = try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 15_000
            connection.setRequestProperty("Accept", "application/vnd.github+json")
            connection.setRequestProperty("User-Agent", userAgent)
            // A non-200 status throws IllegalArgumentException carrying the status, e.g. "public
            // release HTTP 404", which fetchNewest turns into a Failure.
            require(connection.responseCode == HttpURLConnection.HTTP_OK) {
                "public release HTTP ${connection.responseCode}"
            }
            connection.inputStream.use { it.readBytes() }
        } finally {
            // Runs after a successful read and after a failed one alike.
            connection.disconnect()
        }
        val json = JSONObject(String(body, StandardCharsets.UTF_8))
        val assets = json.getJSONArray("assets")
        return GitHubRelease(
            tagName = json.getString("tag_name"),
            assets = (0 until assets.length()).map { index ->
                val asset = assets.getJSONObject(index)
                // org.json's isNull is true both for a missing "digest" key and for a JSON null,
                // so either becomes a null digest.
                GitHubReleaseAsset(
                    name = asset.getString("name"),
                    apiUrl = asset.getString("url"),
                    sizeBytes = asset.getLong("size"),
                    digest = if (asset.isNull("digest")) null else asset.getString("digest"),
                )
            },
        )
    }
}
