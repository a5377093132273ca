/*
 * Checks the companion's rules without any UI: origin and token validation, HTTP status mapping,
 * HubClient parsing over a fake transport, the real HttpsHubTransport's TLS and offline failures,
 * and the text and health shown for each CompanionState. It also covers the view model's configure
 * and clear cycle and how SecureHubConfigStore reports missing or damaged storage. Payloads come
 * from overviewJson and HEALTH_JSON, and each broken case differs from a valid one by a single
 * edit.
 */
package io.v1d.chathelper.companion

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.elverex.releasekit.LocalHttps
import com.elverex.ringkit.data.Health
import io.v1d.chathelper.stubs.AndroidKeyStoreStandIn
import java.net.ServerSocket
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CompanionRulesTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * The cast throws ClassCastException if validation ever rejects TOKEN for this origin.
     */
    private val credentials = (HubCredentials.validate("https://hub.example", TOKEN) as CredentialsResult.Accepted).value

    /**
     * Runs before each test; the store tests later read and delete entries through the
     * "AndroidKeyStore" KeyStore.
     */
    @Before
    fun setUp() = AndroidKeyStoreStandIn.install()

    /**
     * Null when the pair is accepted, otherwise the rejection text.
     */
    private fun reason(origin: String, token: String = TOKEN) = (HubCredentials.validate(origin, token) as? CredentialsResult.Rejected)?.reason

    @Test
    fun originsAndTokensAreValidatedAndNormalized() {
        // Surrounding spaces and the trailing slash are dropped, and the scheme and host are
        // lowercased while the port stays. The list that follows refuses plain http, a path, user
        // info, a query, a fragment and a missing scheme.
        assertEquals("https://hub.example:8443", normalizeHubOrigin(" HTTPS://Hub.Example:8443/ "))
        listOf("http://hub.example", "https://hub.example/api", "https://u@hub.example", "https://hub.example?q", "https://hub.example#f", "hub.example")
            .forEach { assertNull(it, normalizeHubOrigin(it)) }
        // The leading space and trailing newline are trimmed off the token, and the credentials'
        // toString must not reveal it.
        val accepted = HubCredentials.validate("https://hub.example", " $TOKEN\n") as CredentialsResult.Accepted
        assertEquals(TOKEN, accepted.value.token)
        assertFalse(accepted.value.toString().contains(TOKEN))
        assertEquals("Device token is not a complete Chat Helper hub token.", reason("https://hub.example", TOKEN.dropLast(1)))
        assertEquals("Hub origin must be a private HTTPS origin without a path.", reason("https://hub.example/x"))
    }

    @Test
    fun statusAndContentTypeMapToFailures() {
        // The body is empty, so only the status and Content-Type decide the result.
        fun failure(status: Int, type: String?) = statusFailure(TransportResult.Response(status, type, ""))
        assertEquals(HubFailure.Authentication, failure(401, "application/json"))
        assertEquals(HubFailure.Authentication, failure(403, null))
        assertEquals("HUB HTTP 503", failure(503, "application/json")?.label)
        // Content-Type is compared case-insensitively, ignoring parameters such as charset. A 200
        // without JSON and a 204 are Incompatible, 401 and 403 are Authentication, and other codes
        // carry their number in the label.
        assertNull(failure(200, "Application/JSON; charset=utf-8"))
        assertEquals(HubFailure.Incompatible, failure(200, "text/html"))
        assertEquals(HubFailure.Incompatible, failure(204, null))
    }

    /**
     * An unknown path makes getValue throw NoSuchElementException, and a path is recorded only
     * after its answer is found, so paths lists exactly the answered requests in order.
     */
    private class FakeTransport(val answers: Map<String, TransportResult>) : HubTransport {
        val paths = mutableListOf<String>()
        override fun get(credentials: HubCredentials, path: String) = answers.getValue(path).also { paths += path }
    }

    private fun json(body: String) = TransportResult.Response(200, "application/json", body)

    private fun load(health: String = HEALTH_JSON, overview: String = overviewJson()): Pair<HubLoadResult, List<String>> {
        val transport = FakeTransport(mapOf("/api/health" to json(health), "/api/companion/overview" to json(overview)))
        return HubClient(transport).load(credentials) to transport.paths
    }

    private fun overviewWith(edit: JSONObject.() -> Unit) = JSONObject(overviewJson()).apply(edit).toString()
    private fun JSONObject.ada() = getJSONArray("entities").getJSONObject(0)

    @Test
    fun hubClientParsesTheOverviewWithinItsCapsAndRequiredFields() {
        val snapshot = (load().first as HubLoadResult.Success).snapshot
        // Two entities, one conversation and two gaps, matching overviewJson.
        assertEquals(listOf(2, 1, 2), listOf(snapshot.entities.size, snapshot.conversationCount, snapshot.gapCount))
        assertEquals("image", snapshot.entities[0].conversations[0].messages[0].media)

        // A database status other than ready yields NotReady with that status, and the overview is
        // never requested.
        val (notReady, paths) = load(HEALTH_JSON.replace("\"ready\"", "\"migrating\""))
        assertEquals(HubLoadResult.Failure(HubFailure.NotReady("migrating")), notReady)
        assertEquals(listOf("/api/health"), paths)

        // Each case breaks one rule: truncated missing or given as a string, generatedAt zero, a
        // negative count, an unknown kind, a repeated platform, a message without messageAt, and
        // 31 entities after 29 copies of Bo.
        val broken = listOf(
            overviewWith { remove("truncated") },
            overviewWith { put("truncated", "true") },
            overviewWith { put("generatedAt", 0) },
            overviewWith { ada().put("gapCount", -1) },
            overviewWith { ada().put("kind", "channel") },
            overviewWith { ada().put("platforms", org.json.JSONArray(listOf("signal", "signal"))) },
            overviewWith { ada().getJSONArray("conversations").getJSONObject(0).getJSONArray("messages").put(JSONObject(mapOf("sender" to "A", "text" to "x"))) },
            overviewWith { val all = getJSONArray("entities"); repeat(29) { all.put(all.getJSONObject(1)) } },
        )
        // The first 60 characters of the body name the failing case.
        broken.forEach { assertEquals(it.take(60), HubLoadResult.Failure(HubFailure.Incompatible), load(overview = it).first) }
        // A health body that is not JSON is Incompatible too.
        assertEquals(HubLoadResult.Failure(HubFailure.Incompatible), load(health = "<html>").first)
    }

    @Test
    fun transportMapsTlsAndUnreachableHubs() {
        LocalHttps().use { hub ->
            val untrusting = SSLContext.getInstance("TLS").apply { init(null, null, null) }.socketFactory
            val trusting = HttpsURLConnection.getDefaultSSLSocketFactory()
            // Initialized with the default trust managers, this factory fails the LocalHttps
            // handshake, which maps to Tls. The previous default is restored in finally, so later
            // tests are unaffected.
            HttpsURLConnection.setDefaultSSLSocketFactory(untrusting)
            try {
                val tls = HttpsHubTransport().get((HubCredentials.validate(hub.url(""), TOKEN) as CredentialsResult.Accepted).value, "/api/health")
                assertEquals(TransportResult.Failure(HubFailure.Tls), tls)
            } finally {
                HttpsURLConnection.setDefaultSSLSocketFactory(trusting)
            }
        }
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the connection fails and maps to Offline.
        val closedPort = ServerSocket(0).use { it.localPort }
        val offline = HttpsHubTransport().get((HubCredentials.validate("https://localhost:$closedPort", TOKEN) as CredentialsResult.Accepted).value, "/api/health")
        assertEquals(TransportResult.Failure(HubFailure.Offline), offline)
    }

    @Test
    fun presentationFollowsStateAndAge() {
        // A fixed clock makes every age label deterministic.
        val now = 10_000_000_000L
        val snapshot = (load().first as HubLoadResult.Success).snapshot
        fun present(state: CompanionState) = connectionPresentation(state, "https://hub.example", now)
        // With no snapshot, refreshing shows AGING; with one it shows FRESH.
        assertEquals(Health.AGING to true, present(CompanionState.Refreshing(null)).let { it.health to it.refreshing })
        assertEquals(Health.FRESH, present(CompanionState.Refreshing(snapshot)).health)
        // Ninety minutes ago reads "1H AGO", since whole hours round down.
        assertEquals(listOf("OFFLINE", "HUB HTTP 500", "ATTEMPTED 1H AGO"), present(CompanionState.Offline(HubFailure.Http(500), null, now - 90 * 60_000)).let { listOf(it.value, it.hero, it.freshness) })
        assertEquals(Health.AGING, present(CompanionState.Offline(HubFailure.Offline, snapshot, now)).health)
        assertEquals("NO HUB ORIGIN", connectionPresentation(CompanionState.ConfigurationRequired(), null, now).freshness)
        // Null and 0 have no age, and a time 5 ms ahead still reads NOW. 59 minutes stays in
        // minutes, while 3000 minutes (50 hours) rounds down to "2D AGO".
        assertEquals(listOf("UNKNOWN", "UNKNOWN", "NOW", "59M AGO", "2D AGO"), listOf(null, 0L, now + 5, now - 59 * 60_000, now - 3000 * 60_000).map { ageLabel(it, now) })
        // Content is AGING with cached data or a refresh underway, BROKEN when offline with no
        // data, and OFF when unconfigured.
        assertEquals(listOf(Health.AGING, Health.AGING, Health.BROKEN, Health.OFF), listOf(
            CompanionState.Offline(HubFailure.Offline, snapshot, now), CompanionState.Refreshing(null),
            CompanionState.Offline(HubFailure.Offline, null, now), CompanionState.ConfigurationRequired(),
        ).map(::contentHealth))
        // Non-blank text wins over media; blank text shows the media tag, or [NO TEXT] without
        // one.
        assertEquals(listOf("[VIDEO]", "[NO TEXT]", "hi"), listOf(MessagePreview("a", " ", null, "video"), MessagePreview("a", "", null, null), MessagePreview("a", "hi", null, "image")).map(::messageText))
        // Shows the platform upper-cased, message and gap counts and age; Bo, with no platforms
        // and no lastObservedAt, reads UNKNOWN for both.
        assertEquals("SIGNAL · 20 MSG · 2 GAPS · NOW", conversationSubtitle(snapshot.entities[0].conversations[0].copy(lastObservedAt = now), now))
        assertEquals("UNKNOWN · 0 MSG · UNKNOWN", entitySubtitle(snapshot.entities[1], now))
    }

    @Test
    fun viewModelConfiguresRefreshesAndClears() {
        val viewModel = CompanionViewModel(app)
        assertEquals(CompanionState.ConfigurationRequired(), viewModel.state.value)
        // An incomplete token is refused with its message and nothing is stored.
        assertEquals("Device token is not a complete Chat Helper hub token.", viewModel.configure("https://localhost:1", "chd_x"))
        assertEquals(ConfigurationPresentation(null, false), viewModel.configuration.value)
        // An origin on a closed local port is still stored. The loop then waits up to 15 seconds,
        // idling the main looper, for the load to end Offline.
        assertNull(viewModel.configure("https://localhost:${ServerSocket(0).use { it.localPort }}", TOKEN))
        assertTrue(viewModel.configuration.value.tokenStored)
        val end = System.nanoTime() + 15_000_000_000
        while (viewModel.state.value is CompanionState.Refreshing && System.nanoTime() < end) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        assertEquals(HubFailure.Offline, (viewModel.state.value as CompanionState.Offline).reason)
        // Clearing returns to the unconfigured state and removes the stored credentials.
        viewModel.clearConfiguration()
        assertEquals(CompanionState.ConfigurationRequired(), viewModel.state.value)
        assertEquals(ConfigurationPresentation(null, false), viewModel.configuration.value)
        assertEquals(StoredConfiguration.Missing, SecureHubConfigStore(app).load())
    }

    @Test
    fun storedConfigurationThatIsMissingOrCorruptSaysSo() {
        val store = SecureHubConfigStore(app)
        assertEquals(StoredConfiguration.Missing, store.load())
        store.save(credentials)
        assertEquals(credentials.origin, (store.load() as StoredConfiguration.Available).credentials.origin)
        val prefs = app.getSharedPreferences("chat-helper-companion", 0)
        val iv = prefs.getString("hub-token-iv", null)
        // Removing only the IV reports that exact reason. Deleting the keystore entry instead
        // leaves the preferences intact but makes decryption fail.
        prefs.edit().remove("hub-token-iv").commit()
        assertEquals(StoredConfiguration.Corrupt("token IV is missing"), store.load())
        prefs.edit().putString("hub-token-iv", iv).commit()
        java.security.KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.deleteEntry("chat-helper-companion-device-token")
        assertEquals(StoredConfiguration.Corrupt("Stored hub configuration cannot be decrypted."), store.load())
        // hasStoredToken stays true even though decryption now fails, and a new view model starts
        // in ConfigurationRequired carrying the decryption reason.
        assertTrue(store.hasStoredToken())
        assertEquals(CompanionState.ConfigurationRequired("Stored hub configuration cannot be decrypted."), CompanionViewModel(app).state.value)
    }
}
