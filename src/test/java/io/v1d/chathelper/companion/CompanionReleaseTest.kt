/*
 * Tests the companion's signed-release path: verifySignedManifest against an Ed25519 key pair
 * generated for each test instance, and an UpdateController that checks, downloads from LocalHttps
 * and opens an install session. manifest builds a valid JSON manifest for the test APK, with edits
 * replacing single fields, and sign returns a base64 signature over the exact bytes. reason turns
 * a verification failure into its message, or null when the manifest passes.
 */
package io.v1d.chathelper.companion

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elverex.releasekit.HttpsPrefixAssetUrlPolicy
import com.elverex.releasekit.LocalHttps
import com.elverex.releasekit.ReleaseCandidate
import com.elverex.releasekit.ReleaseFetchResult
import com.elverex.releasekit.ReleaseSource
import com.elverex.releasekit.UpdateController
import com.elverex.releasekit.UpdateProgress
import com.elverex.releasekit.UpdateRowAction
import com.elverex.releasekit.UpdateRowModel
import com.elverex.releasekit.UpdateState
import com.elverex.releasekit.await
import com.elverex.releasekit.sha256Hex
import com.elverex.releasekit.updateRowModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.Signature
import java.util.Base64
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class CompanionReleaseTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val keys = KeyPairGenerator.getInstance("Ed25519").generateKeyPair()
    /**
     * The public key's encoded form, base64-encoded, goes through manifestPublicKey just as a
     * pinned key would.
     */
    private val rawKey = manifestPublicKey(Base64.getEncoder().encodeToString(keys.public.encoded))
    /**
     * 300 000 bytes cycling through every byte value; the download test expects more than two
     * progress fractions from it.
     */
    private val apk = ByteArray(300_000) { it.toByte() }
    private val now = System.currentTimeMillis()
    private val apkUrl = "https://updates.example/chat-helper-companion-v1.0.4.apk"

    /**
     * Map plus the edit pairs replaces an existing key, so manifest("versionCode" to 0) changes
     * only that field. expiresAt lies one minute past now.
     */
    private fun manifest(vararg edits: Pair<String, Any>) = JSONObject(
        mapOf("schemaVersion" to 1, "packageName" to BuildConfig.APPLICATION_ID, "versionName" to "1.0.4",
            "versionCode" to 5, "sizeBytes" to apk.size, "sha256" to sha256Hex(apk), "expiresAt" to now + 60_000,
            "apkUrl" to apkUrl) + edits,
    ).toString().toByteArray()

    private fun sign(bytes: ByteArray, key: PrivateKey = keys.private): String =
        Base64.getEncoder().encodeToString(Signature.getInstance("Ed25519").run { initSign(key); update(bytes); sign() })

    private fun reason(manifest: ByteArray, signature: String = sign(manifest)) =
        runCatching { verifySignedManifest(manifest, signature, rawKey, now) }.exceptionOrNull()?.message

    @Test
    fun appUpdateRowRetriesThenDownloadsVerifiesAndInstallsTheSignedRelease() = LocalHttps().use { server ->
        server.bodies["/app.apk"] = apk
        val manifest = manifest()
        // The signed bytes carry one extra appended byte, so the first check fails on the
        // signature. The source reads this var on every check, so reassigning it later makes the
        // next check pass.
        var signature = sign(manifest + 32)
        // CompanionReleaseSource's checks with this test's key; the APK is served locally.
        val source = ReleaseSource {
            runCatching { verifySignedManifest(manifest, signature, rawKey, System.currentTimeMillis()) }.fold(
                { ReleaseFetchResult.Success(it.copy(downloadUrl = server.url("/app.apk"))) },
                { ReleaseFetchResult.Failure(it.message!!) },
            )
        }
        // Allows asset URLs on localhost, so the controller accepts the local download URL the
        // source substitutes.
        val product = CompanionReleaseProduct.ANDROID.copy(assetUrlPolicy = HttpsPrefixAssetUrlPolicy("localhost", "/"))
        // Installed as version 1.0.3 with code 4, older than the manifest's 1.0.4 with code 5, so
        // a verified manifest offers INSTALL.
        val updates = UpdateController(context, CoroutineScope(Dispatchers.IO), product, "1.0.3", 4, source)
        updates.checkNow()
        assertEquals(UpdateRowModel("release manifest signature is invalid", UpdateRowAction.CHECK, null),
            updates.await { it != UpdateState.Checking }.updateRowModel("1.0.3"))
        signature = sign(manifest)
        updates.checkNow()
        assertEquals(UpdateRowAction.INSTALL, updates.await { it != UpdateState.Checking }.updateRowModel("1.0.3").action)
        val progress = Collections.synchronizedList(mutableListOf<Float>())
        // Unconfined collection records each state as soon as it is emitted from the IO scope, and
        // the synchronized list guards those writes. The fractions must start at 0 and end at 1.
        val watch = CoroutineScope(Dispatchers.Unconfined).launch {
            updates.state.collect { (it.updateRowModel("1.0.3").progress as? UpdateProgress.Determinate)?.let { p -> progress += p.fraction } }
        }
        updates.downloadAndInstall()
        assertEquals(UpdateState.Installing("1.0.4"), updates.await { it !is UpdateState.Downloading })
        watch.cancel()
        assertTrue("$progress", progress.size > 2 && progress.first() == 0f && progress.last() == 1f)
        // Exactly one package-installer session must exist, and it must be for the companion's own
        // application id.
        assertEquals(BuildConfig.APPLICATION_ID, context.packageManager.packageInstaller.allSessions.single().appPackageName)
    }

    @Test
    fun signedManifestAndPinnedKeyMustPassEveryRule() {
        val other = KeyPairGenerator.getInstance("Ed25519").generateKeyPair().private
        assertEquals("release manifest signature is invalid", reason(manifest(), sign(manifest(), other)))
        // Each pair changes one field and names the expected message: sizeBytes one byte over 150
        // MiB is refused, and expiresAt equal to now already counts as expired.
        mapOf(
            "schemaVersion" to 2 to "release manifest schema is unsupported",
            "packageName" to "other.app" to "release package does not match the companion",
            "versionName" to "1.0" to "release version is invalid",
            "versionCode" to 0 to "release version code is invalid",
            "sizeBytes" to 150L * 1024 * 1024 + 1 to "release APK size is invalid",
            "sha256" to "abc" to "release SHA-256 is invalid",
            "expiresAt" to now to "release manifest has expired",
            "apkUrl" to "https://evil.example/a.apk" to "release APK is outside the product origin",
        ).forEach { (edit, message) -> assertEquals(message, reason(manifest(edit))) }
        // With sha256 removed, the org.json lookup message comes through unchanged.
        assertEquals("No value for sha256", reason(JSONObject(String(manifest())).apply { remove("sha256") }.toString().toByteArray()))
        // A 1 500 character changelog is cut to 1 000, and an uppercase digest is accepted and
        // reported in lowercase. The file name is the last segment of apkUrl.
        val long = manifest("changelog" to "x".repeat(1_500), "sha256" to sha256Hex(apk).uppercase())
        assertEquals(ReleaseCandidate("1.0.4", "chat-helper-companion-v1.0.4.apk", apkUrl, apk.size.toLong(), sha256Hex(apk), 5, now + 60_000, "x".repeat(1_000)),
            verifySignedManifest(long, sign(long), rawKey, now))
        // The built-in pinned key yields 32 raw bytes. An encoding truncated to 43 bytes, or one
        // with byte 8 overwritten, must be refused.
        assertEquals(32, manifestPublicKey().size)
        listOf(keys.public.encoded.copyOf(43), keys.public.encoded.clone().also { it[8] = 0x71 }).forEach {
            assertEquals("pinned release key is invalid", runCatching { manifestPublicKey(Base64.getEncoder().encodeToString(it)) }.exceptionOrNull()?.message)
        }
    }
}
