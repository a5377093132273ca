/*
 * Drives the companion app end to end in Robolectric: a LocalHttps hub answers health and overview
 * requests, MainActivity is launched, and tests tap rings and rows and then wait for the resulting
 * text. Credentials are either saved before launch by start, or entered through the configuration
 * form or the view model. Hub loads finish off the main thread, so tests poll the composed text
 * with awaitThat instead of asserting right after a tap. The requests list records each request
 * path with its Authorization header, in arrival order.
 */
package io.v1d.chathelper.companion

import android.app.Application
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.elverex.releasekit.LocalHttps
import com.elverex.releasekit.UpdateRowAction
import com.elverex.releasekit.UpdateState
import com.sun.net.httpserver.HttpExchange
import io.v1d.chathelper.stubs.AndroidKeyStoreStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Shared with the other companion tests as the token the local hub accepts.
 */
internal const val TOKEN = "chd_0123456789abcdef01234567.abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQ"

/** The overview the local hub serves: Ada (2 gaps, 1 seam, a truncated timeline opening with a photo) and Bo (nothing). */
internal fun overviewJson(now: Long = System.currentTimeMillis()): String {
    // Sixteen messages, all stamped now: the first is an image with empty text, and the rest read
    // "hello 2" to "hello 16". The conversation claims 20 messages and is marked truncated, which
    // the timeline shows as "LATEST 16 SHOWN".
    val messages = (1..16).joinToString(",") { i ->
        if (i == 1) """{"sender":"Ada","text":"","messageAt":$now,"media":"image"}""" else """{"sender":"Ada","text":"hello $i","messageAt":$now}"""
    }
    return """{"generatedAt":$now,"truncated":false,"entities":[
      {"id":"ada","title":"Ada","kind":"direct","platforms":["signal"],"conversationCount":1,"messageCount":20,"gapCount":2,
       "seamCount":1,"lastObservedAt":$now,"truncated":false,"conversations":[{"id":"c1","threadId":"t1","title":"Ada chat",
       "kind":"direct","platform":"signal","messageCount":20,"gapCount":2,"seamCount":1,"lastObservedAt":$now,"messages":[$messages],"truncated":true}]},
      {"id":"bo","title":"Bo","kind":"group","platforms":[],"conversationCount":0,"messageCount":0,"gapCount":0,"seamCount":0,
       "truncated":false,"conversations":[]}]}"""
}

/**
 * The connection detail renders this as "v2.1 · DB 7 · AI NOT CONFIGURED"; CompanionRulesTest
 * swaps "ready" for another status to get NotReady.
 */
internal const val HEALTH_JSON = """{"ok":true,"version":"2.1","aiConfigured":false,"db":{"status":"ready","schemaVersion":"7"}}"""

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w227dp-h227dp-round-xhdpi")
class CompanionAppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Entries are appended on the server's thread while tests read the list; a request without the
     * header is recorded with "null".
     */
    private val requests = mutableListOf<String>()
    private lateinit var hub: LocalHttps
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        hub = LocalHttps(::serveHub)
    }

    @After
    fun tearDown() = hub.close()

    /**
     * Any Authorization value other than the exact bearer TOKEN gets 401 with no body, since -1 is
     * the HttpServer length for an empty response. Otherwise /api/health returns HEALTH_JSON and
     * every other path returns a freshly stamped overview.
     */
    private fun serveHub(exchange: HttpExchange) {
        val auth = exchange.requestHeaders.getFirst("Authorization")
        requests += "${exchange.requestURI.path} $auth"
        val body = when {
            auth != "Bearer $TOKEN" -> null
            exchange.requestURI.path == "/api/health" -> HEALTH_JSON
            else -> overviewJson()
        }?.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (body == null) 401 else 200, body?.size?.toLong() ?: -1)
        body?.let(exchange.responseBody::write)
        exchange.close()
    }

    private fun start(token: String? = null) {
        // Saves validated credentials for the running hub before the activity exists, so it starts
        // configured. A token with TOKEN's shape but other characters still passes local
        // validation and is refused only by the hub.
        token?.let { SecureHubConfigStore(app).save((HubCredentials.validate(hub.url(""), it) as CredentialsResult.Accepted).value) }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * The instance held in the activity's ViewModelStore, so calls on it change the state the
     * screens show.
     */
    private fun viewModel() = ViewModelProvider(activity)[CompanionViewModel::class.java]
    private fun back() = activity.onBackPressedDispatcher.onBackPressed()
    private fun SemanticsNodeInteraction.hold() = performTouchInput { down(center); advanceEventTime(300); up() }.also { compose.waitForIdle() }

    /** A ring by its icon's description, a row by its title (scrolled in, held mid-screen inside the round clip). */
    private fun ring(label: String) = compose.onNodeWithContentDescription(label).hold()
    private fun row(title: String) = compose.onNodeWithText(title).performScrollTo().run {
        val x = compose.onRoot().fetchSemanticsNode().size.width / 2f - fetchSemanticsNode().boundsInRoot.left
        performTouchInput { down(Offset(x, height / 2f)); advanceEventTime(300); up() }
        compose.waitForIdle()
    }
    /**
     * Substring match across all nodes, so await("READY") is also met by "HUB READY".
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun await(text: String) = awaitThat { shows(text) }

    /** Polls [done], letting the main looper and composition catch up with the hub load on the IO dispatcher. */
    private fun awaitThat(done: () -> Boolean) {
        // The deadline is 15 seconds, polled every 20 ms; on timeout, check throws
        // IllegalStateException with "timed out".
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            compose.waitForIdle()
        }
    }
    private fun assertShown(vararg texts: String) = texts.forEach { assertTrue(it, shows(it)) }

    @Test
    fun startShowsTheHubAndBackPopsThenLeaves() {
        start()
        assertEquals("Chat Helper", activity.applicationInfo.loadLabel(activity.packageManager))
        assertEquals(R.style.Theme_ChatHelperCompanion, activity.applicationInfo.theme)
        assertShown("CHAT HELPER", "CONNECTION", "PEOPLE", "THREADS", "GAPS")
        // Without stored credentials the people screen asks for configuration. The first back
        // returns to the hub, and the second, at the root, finishes the activity.
        ring("PEOPLE")
        await("CONFIGURATION REQUIRED")
        back()
        await("THREADS")
        assertFalse(activity.isFinishing)
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-notround")
    fun phoneScreenUsesThePhoneLayoutWhoseBackLeavesAtTheRoot() {
        start()
        assertShown("PEOPLE", "GAPS")
        // On the phone layout a text BACK control at the root finishes the activity.
        compose.onNodeWithText("BACK").hold()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun configurationFormRejectsThenSavesAndRefreshes() {
        start()
        ring("CONNECTION")
        row("CONFIGURE")
        compose.onNodeWithTag("hub-origin").performTextInput("http://hub.example")
        compose.onNodeWithTag("device-token").performTextInput(TOKEN)
        // The plain-http origin is refused with its message and nothing is stored; replacing it
        // with the local hub's origin then saves and loads.
        row("SAVE")
        assertShown("Hub origin must be a private HTTPS origin without a path.")
        assertNull(SecureHubConfigStore(app).storedOrigin())
        compose.onNodeWithTag("hub-origin").performTextReplacement(hub.url(""))
        row("SAVE")
        await("HUB READY")
        assertEquals(hub.url(""), SecureHubConfigStore(app).storedOrigin())
    }

    @Test
    fun storedConfigurationLoadsTheHubCountsOntoTheRings() {
        start(TOKEN)
        await("READY")
        // Exactly two requests, health before overview, both with the bearer token.
        assertEquals(listOf("/api/health Bearer $TOKEN", "/api/companion/overview Bearer $TOKEN"), requests)
        // hasText matches whole text here, so only labels reading exactly "2" count: the
        // overview's 2 entities and 2 gaps give two of them, and its one conversation gives the
        // "1".
        assertEquals(2, compose.onAllNodes(hasText("2")).fetchSemanticsNodes().size)
        assertShown("1")
    }

    @Test
    fun corruptStoreAsksForConfigurationWithItsReason() {
        // Writes an origin plus an IV and ciphertext that cannot be decrypted. commit makes the
        // write synchronous, so the values are in place before the activity reads them.
        app.getSharedPreferences("chat-helper-companion", 0).edit().putString("hub-origin", "https://hub.example")
            .putString("hub-token-iv", "AAAA").putString("hub-token-ciphertext", "AAAA").commit()
        start()
        ring("CONNECTION")
        await("CONFIGURATION REQUIRED")
        assertShown("Stored hub configuration cannot be decrypted.")
    }

    @Test
    fun rejectedTokenShowsInTheDetailAndAsTheListsRetryRow() {
        // The altered token still passes local validation, so it is the hub's 401 that blocks
        // authentication.
        start(TOKEN.replace('a', 'b'))
        ring("CONNECTION")
        await("AUTHENTICATION BLOCKED")
        assertShown("The device token was rejected or revoked.")
        back()
        ring("PEOPLE")
        await("AUTHENTICATION BLOCKED")
        row("AUTHENTICATION BLOCKED")
        // A 401 on health ends the load before any overview request, so startup makes one request
        // and the retry row makes the second.
        awaitThat { requests.size == 2 }
    }

    @Test
    fun connectionDetailShowsStatusFreshnessAndRefreshes() {
        start(TOKEN)
        ring("CONNECTION")
        await("HUB READY")
        assertShown("v2.1 · DB 7 · AI NOT CONFIGURED", "REFRESHED NOW", "CONFIGURE", "REFRESH")
        row("REFRESH")
        // Health and overview at startup, then both again after REFRESH.
        awaitThat { requests.size == 4 }
    }

    @Test
    fun peopleOpenConversationsAndATruncatedTimeline() {
        start(TOKEN)
        ring("PEOPLE")
        await("ADA")
        row("ADA")
        row("ADA CHAT")
        // 16 of the claimed 20 messages arrive, and the leading image message with no text renders
        // as "[PHOTO]".
        await("LATEST 16 SHOWN")
        assertShown("[PHOTO]", "hello 16")
        // Two backs leave the timeline and Ada's conversation list, returning to the people list
        // where Bo is shown.
        back(); back()
        row("BO")
        assertShown("NO CONVERSATIONS")
    }

    @Test
    fun gapsListEntitiesWithGapsAndOpenThePerson() {
        start()
        ring("GAPS")
        assertShown("NO KNOWN GAPS")
        // configure returns null when it accepts; the gaps screen then fills in once the load
        // brings Ada's 2 gaps and 1 seam.
        assertNull(viewModel().configure(hub.url(""), TOKEN))
        await("2 DATE GAPS · 1 MERGE SEAM")
        row("ADA")
        assertShown("ADA CHAT")
    }

    @Test
    fun settingsShowTheConnectionAndClearIt() {
        start(TOKEN)
        compose.onNodeWithText("SETTINGS").hold()
        assertShown("HUB ORIGIN", hub.url(""), "STORED IN KEYSTORE", "CONFIGURE HUB", "APP UPDATE")
        // Clearing removes the stored origin, so the connection ring falls back to asking for
        // configuration.
        row("CLEAR CONNECTION")
        await("NOT CONFIGURED")
        assertShown("NOT STORED")
        assertNull(SecureHubConfigStore(app).storedOrigin())
        back()
        ring("CONNECTION")
        await("CONFIGURATION REQUIRED")
    }

    @Test
    fun appUpdateRowShowsTheFailedCheckAndRetries() {
        start()
        compose.onNodeWithText("SETTINGS").hold()
        row("APP UPDATE")
        val updater = viewModel().updater
        awaitThat { updater.state.value is UpdateState.Failed }
        // The first 20 characters of the reason are matched as a substring of some node's text. A
        // failed check leaves CHECK as the row action, so the user can retry.
        assertShown((updater.state.value as UpdateState.Failed).reason.take(20))
        assertEquals(UpdateRowAction.CHECK, updater.row(updater.state.value).action)
    }
}
