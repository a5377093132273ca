/*
 * Robolectric tests for UpdateController and its helpers. A LocalHttps server plays both the
 * public release API and the asset host. The controller checks for a release and downloads it, and
 * the test awaits each state until it settles. The tests cover asset selection, failure messages,
 * download checks on URL policy, size and hash, URL policy rules, and version and digest parsing.
 * Each server is closed by use, which restores the globals it changed.
 */
package com.elverex.releasekit

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elverex.servicekit.ServiceId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateControllerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Deterministic bytes, so sha256Hex(apk) is the same on every run.
     */
    private val apk = ByteArray(200_000) { (it * 7).toByte() }
    /**
     * By default only HTTPS URLs on localhost under /assets/ pass. The comparison lambda offers a
     * candidate only when its version is strictly newer than the installed one. repo null means no
     * repository is named.
     */
    private fun product(policy: AssetUrlPolicy = HttpsPrefixAssetUrlPolicy("localhost", "/assets/"), repo: String? = "o/r") =
        ReleaseProductContract("d", "com.d", "d", "d.apk", ServiceId("d"), policy,
            { c, installed, _ -> SemanticVersion.parse(c.versionName)!! > SemanticVersion.parse(installed)!! },
            { version, _ -> "v$version" }, repo)

    /**
     * The controller is told 2.0.0 is installed. Tests may pass a lambda in place of the public
     * source.
     */
    private fun controller(product: ReleaseProductContract, source: ReleaseSource = PublicReleaseSource) =
        UpdateController(context, CoroutineScope(Dispatchers.IO), product, "2.0.0", 20, source)

    private fun LocalHttps.release(vararg assets: String) {
        // Points the release client at this server, so the latest-release lookup for o/r gets the
        // body below.
        PublicReleaseClient.apiOrigin = url("")
        bodies["/repos/o/r/releases/latest"] = """{"tag_name":"v2.1.0","assets":[${assets.joinToString()}]}""".toByteArray()
    }

    /**
     * The default digest is uppercase with a sha256: prefix, so the controller must normalize it
     * to match the lowercase candidate hash at the offer check.
     */
    private fun LocalHttps.asset(name: String, path: String, digest: String = "\"sha256:${sha256Hex(apk).uppercase()}\"") =
        """{"name":"$name","url":"${url(path)}","size":${apk.size},"digest":$digest}"""

    @Test
    fun defaultSourceOffersAndInstallsTheNewestPublicReleaseApk() = LocalHttps().use { server ->
        server.release(server.asset("notes.txt", "/assets/1"), server.asset("app.apk", "/elsewhere/2"), server.asset("app.apk", "/assets/3"))
        server.bodies["/assets/3"] = apk
        val updates = controller(product())
        updates.checkNow()
        // Awaits the first state past Checking; the cast fails unless it is Available.
        val offer = updates.await { it != UpdateState.Checking } as UpdateState.Available
        assertEquals(ReleaseCandidate("2.1.0", "app.apk", server.url("/assets/3"), apk.size.toLong(), sha256Hex(apk)), offer.candidate)
        // Against installed 2.0.0, the row offers install and shows no progress.
        assertEquals(UpdateRowModel("v2.1.0 AVAILABLE · TAP TO INSTALL", UpdateRowAction.INSTALL, null), offer.updateRowModel("2.0.0"))
        updates.downloadAndInstall()
        assertEquals(UpdateState.Installing("v2.1.0"), updates.await { it !is UpdateState.Downloading })
        // Exactly one installer session shows the downloaded APK was handed to the installer once.
        assertEquals(1, context.packageManager.packageInstaller.allSessions.size)
    }

    @Test
    fun publicReleaseFailuresBecomeRetryRows() = LocalHttps().use { server ->
        fun failure(product: ReleaseProductContract, source: ReleaseSource = PublicReleaseSource) =
            controller(product, source).apply { checkNow() }.await { it != UpdateState.Checking }
        // Only an APK outside the allowed prefix is published here.
        server.release(server.asset("app.apk", "/elsewhere/2"))
        assertEquals(UpdateRowModel("no public release repository is named", UpdateRowAction.CHECK, null),
            failure(product(repo = null)).updateRowModel("2.0.0"))
        assertEquals(UpdateState.Failed("release v2.1.0 has no allowed APK"), failure(product()))
        // A JSON null digest is rejected even though the name and URL are allowed.
        server.release(server.asset("app.apk", "/assets/3", digest = "null"))
        assertEquals(UpdateState.Failed("release APK has no SHA-256 digest"), failure(product()))
        // With no bodies, every path returns 404.
        server.bodies.clear()
        assertEquals(UpdateState.Failed("public release HTTP 404"), failure(product()))
        // A source offering 2.0.0 gives UpToDate, because the comparison needs a strictly newer
        // version.
        assertEquals(UpdateState.UpToDate, failure(product()) { ReleaseFetchResult.Success(ReleaseCandidate("2.0.0", "", "", 1, "")) })
    }

    @Test
    fun downloadFailsOutsideItsPolicySizeOrHash() = LocalHttps().use { server ->
        server.bodies["/assets/3"] = apk
        fun failure(policy: AssetUrlPolicy, size: Int, sha: String): UpdateState {
            val candidate = ReleaseCandidate("2.1.0", "app.apk", server.url("/assets/3"), size.toLong(), sha)
            // The lambda source skips the release API and offers the given candidate directly.
            val updates = controller(product(policy), { ReleaseFetchResult.Success(candidate) })
            updates.checkNow()
            updates.await { it is UpdateState.Available }
            updates.downloadAndInstall()
            return updates.await { it is UpdateState.Failed }
        }
        val allowed = HttpsPrefixAssetUrlPolicy("localhost", "/assets/")
        // Each case changes one input: a policy that rejects every URL, a declared size one byte
        // short, a size one byte long, and a wrong digest.
        assertEquals(UpdateState.Failed("update URL is not allowed"), failure(RejectAssetUrls, apk.size, sha256Hex(apk)))
        // The 200 000 served bytes exceed a declared 199 999, while a declared 200 001 leaves the
        // download incomplete.
        assertEquals(UpdateState.Failed("update download exceeds its size"), failure(allowed, apk.size - 1, sha256Hex(apk)))
        assertEquals(UpdateState.Failed("update download is incomplete"), failure(allowed, apk.size + 1, sha256Hex(apk)))
        // apk + 1 appends one byte, so the hash differs from that of the served bytes.
        assertEquals(UpdateState.Failed("update SHA-256 does not match"), failure(allowed, apk.size, sha256Hex(apk + 1)))
    }

    @Test
    fun assetUrlPoliciesAllowOnlyTheirOwnHttpsUrls() {
        // The host matches case-insensitively, and a query after the prefixed path is allowed.
        val prefix = HttpsPrefixAssetUrlPolicy("Updates.Example", "/releases/")
        assertTrue(prefix.allows("https://updates.EXAMPLE/releases/app.apk?x=1"))
        // Rejected: plain http, another host, another path, a .. segment, a fragment, user info,
        // and text that is not a URL.
        listOf("http://updates.example/releases/a.apk", "https://other.example/releases/a.apk",
            "https://updates.example/other/a.apk", "https://updates.example/releases/../a.apk",
            "https://updates.example/releases/a.apk#x", "https://u@updates.example/releases/a.apk", "not a url",
        ).forEach { assertFalse(it, prefix.allows(it)) }
        // A prefix without a leading slash matches nothing.
        assertFalse(HttpsPrefixAssetUrlPolicy("updates.example", "releases/").allows("https://updates.example/releases/a.apk"))
        val exact = ExactAssetUrlPolicy("https://updates.example/a.apk")
        // Scheme and host compare case-insensitively, but the rest must match exactly, so ?v=2
        // fails.
        assertTrue(exact.allows("HTTPS://UPDATES.example/a.apk"))
        assertFalse(exact.allows("https://updates.example/a.apk?v=2"))
        // Even an exact match is refused when it is http.
        assertFalse(ExactAssetUrlPolicy("http://updates.example/a.apk").allows("http://updates.example/a.apk"))
        assertFalse(RejectAssetUrls.allows("https://updates.example/a.apk"))
    }

    @Test
    fun semanticVersionsAndDigestsFollowTheirGrammars() {
        // Rejected: a missing patch, a leading zero, a v prefix, an empty or zero-led prerelease,
        // and a component too large.
        listOf("1.2", "01.2.3", "v1.2.3", "1.2.3-", "1.2.3-01", "99999999999.0.0").forEach { assertNull(it, SemanticVersion.parse(it)) }
        val ordered = listOf("1.0.0-alpha", "1.0.0-alpha.1", "1.0.0-alpha.beta", "1.0.0-beta.2", "1.0.0-beta.11",
            "1.0.0-rc.1", "1.0.0", "1.10.0", "2.0.0+build.5")
        // Sorting the reversed list must restore this order: prerelease before release, numeric
        // identifiers by value (2 before 11), numeric before alphanumeric, and build metadata
        // ignored.
        assertEquals(ordered, ordered.reversed().sortedBy { SemanticVersion.parse(it)!! })
        assertEquals(0, SemanticVersion.parse("2.0.0+a")!!.compareTo(SemanticVersion.parse("2.0.0")!!))
        val hex = "ab".repeat(32)
        // Surrounding spaces, letter case and the SHA256: prefix are all normalized away, leaving
        // 64 lowercase hex digits.
        assertEquals(hex, " SHA256:${hex.uppercase()} ".normalizedSha256())
        // Rejected: 63 digits, non-hex characters, and another algorithm prefix.
        listOf(hex.drop(1), "zz" + hex.drop(2), "md5:$hex").forEach { assertNull(it, it.normalizedSha256()) }
        // A Checking state shows indeterminate progress.
        assertEquals(UpdateProgress.Indeterminate, UpdateState.Checking.updateRowModel("1.0.0").progress)
    }
}
