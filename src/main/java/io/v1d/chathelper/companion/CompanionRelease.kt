/*
 * Verifies a signed release manifest and turns it into a ReleaseCandidate. verifySignedManifest
 * checks the detached Ed25519 signature over the raw bytes first and then validates each field.
 * manifestPublicKey supplies the raw key by stripping a fixed prefix from the pinned base64 value.
 * Every failure throws, so the caller must catch it.
 */
package io.v1d.chathelper.companion

import com.elverex.releasekit.DetachedEd25519Verifier
import com.elverex.releasekit.ReleaseCandidate
import com.elverex.releasekit.SemanticVersion
import com.elverex.releasekit.normalizedSha256
import org.json.JSONObject
import java.nio.charset.StandardCharsets
import java.util.Base64

private const val RELEASE_ORIGIN = "https://updates.example"

private const val RELEASE_PATH = "/"

internal const val MANIFEST_URL = "$RELEASE_ORIGIN/manifest.json"

private const val MAX_CHANGELOG_CHARS = 1_000

private const val ED25519_PUBLIC_KEY_BYTES = 32

/** Pinned Ed25519 release-manifest key, base64-encoded SPKI. */
private const val MANIFEST_PUBLIC_KEY =
    "MCowBQYDK2VwAyEAAu0r9s8fAHSSdlYta5LC0yLGwa4kJFmtnNsx91z8us8="

private val ED25519_SPKI_PREFIX =
    byteArrayOf(0x30, 0x2A, 0x30, 0x05, 0x06, 0x03, 0x2B, 0x65, 0x70, 0x03, 0x21, 0x00)

internal const val MAX_MANIFEST_BYTES: Int = 64 * 1024

internal const val MAX_SIGNATURE_BYTES: Int = 4_096

internal fun verifySignedManifest(
    manifest: ByteArray,
    encodedSignature: String,
    rawPublicKey: ByteArray,
    nowEpochMs: Long,
): ReleaseCandidate {
    // Malformed base64 throws IllegalArgumentException here, just as the require checks below do.
    val signature = Base64.getDecoder().decode(encodedSignature)
    // The signature covers the exact bytes received. The JSON is therefore parsed only after the
    // signature passes, and no unsigned content reaches the field checks.
    require(DetachedEd25519Verifier.verify(rawPublicKey, manifest, signature)) {
        "release manifest signature is invalid"
    }
    val json = JSONObject(String(manifest, StandardCharsets.UTF_8))
    require(json.getInt("schemaVersion") == 1) { "release manifest schema is unsupported" }
    require(json.getString("packageName") == CompanionReleaseProduct.ANDROID.packageName) {
        "release package does not match the companion"
    }
    val version = json.getString("versionName")
    require(SemanticVersion.parse(version) != null) { "release version is invalid" }
    val code = json.getInt("versionCode")
    require(code > 0) { "release version code is invalid" }
    val size = json.getLong("sizeBytes")
    // Accepts sizes from 1 byte up to 150 MiB, which is 157,286,400 bytes.
    require(size in 1..(150L * 1024L * 1024L)) { "release APK size is invalid" }
    val sha256 = checkNotNull(json.getString("sha256").normalizedSha256()) {
        "release SHA-256 is invalid"
    }
    val expiresAt = json.getLong("expiresAt")
    // Compared against the caller's clock, so a manifest whose expiresAt equals now is already
    // rejected.
    require(expiresAt > nowEpochMs) { "release manifest has expired" }
    val assetUrl = json.getString("apkUrl")
    require(CompanionReleaseProduct.ANDROID.assetUrlPolicy.allows(assetUrl)) {
        "release APK is outside the product origin"
    }
    return ReleaseCandidate(
        versionName = version,
        releaseName = assetUrl.substringAfterLast('/'),
        downloadUrl = assetUrl,
        sizeBytes = size,
        sha256 = sha256,
        versionCode = code,
        expiresAtEpochMs = expiresAt,
        changelog = json.optString("changelog").take(MAX_CHANGELOG_CHARS),
    )
}

/**
 * The decoded value must be exactly the prefix length plus 32 bytes and must start with that
 * prefix. Only the trailing 32-byte raw key is returned.
 */
internal fun manifestPublicKey(encoded: String = MANIFEST_PUBLIC_KEY): ByteArray {
    val spki = Base64.getDecoder().decode(encoded)
    require(spki.size == ED25519_SPKI_PREFIX.size + ED25519_PUBLIC_KEY_BYTES &&
        spki.copyOfRange(0, ED25519_SPKI_PREFIX.size).contentEquals(ED25519_SPKI_PREFIX)
    ) { "pinned release key is invalid" }
    return spki.copyOfRange(ED25519_SPKI_PREFIX.size, spki.size)
}
