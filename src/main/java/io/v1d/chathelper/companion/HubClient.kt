/*
 * Loads a CompanionSnapshot from the hub with two sequential GETs: health first, then the
 * companion overview. Each step stops at its first problem. It returns a HubLoadResult.Failure for
 * a transport error, for a status that statusFailure reports, for JSON that does not parse
 * (Incompatible), or for a hub that is not ready. Parsing is strict: the private JSONObject
 * helpers throw through require on any missing, mistyped, blank, oversized or out-of-range field.
 * runCatching in parseHealth and parseOverview turns any such throw into null. Array sizes are
 * capped by the MAX_ constants, and strings by limits set for each field.
 */
package io.v1d.chathelper.companion

import org.json.JSONArray
import org.json.JSONObject

class HubClient(private val transport: HubTransport = HttpsHubTransport()) {
    /**
     * The overview is fetched only when health is ready. For example, ok true with db.status
     * "migrating" returns NotReady("migrating") without making a second request.
     */
    fun load(credentials: HubCredentials): HubLoadResult {
        val healthResponse = when (val result = transport.get(credentials, "/api/health")) {
            is TransportResult.Failure -> return HubLoadResult.Failure(result.reason)
            is TransportResult.Response -> result
        }
        statusFailure(healthResponse)?.let { return HubLoadResult.Failure(it) }
        val health = parseHealth(healthResponse.body) ?: return HubLoadResult.Failure(HubFailure.Incompatible)
        if (!health.ready) return HubLoadResult.Failure(HubFailure.NotReady(health.dbStatus))

        val overviewResponse = when (val result = transport.get(credentials, "/api/companion/overview")) {
            is TransportResult.Failure -> return HubLoadResult.Failure(result.reason)
            is TransportResult.Response -> result
        }
        statusFailure(overviewResponse)?.let { return HubLoadResult.Failure(it) }
        val overview = parseOverview(overviewResponse.body) ?: return HubLoadResult.Failure(HubFailure.Incompatible)

        return HubLoadResult.Success(
            CompanionSnapshot(
                health.health,
                overview.generatedAt,
                overview.entities,
                overview.truncated
            )
        )
    }
}

/**
 * ready is true only when the top-level ok is true and db.status equals "ready". dbStatus is kept
 * so a NotReady failure can report it.
 */
private data class ParsedHealth(
    val ready: Boolean,
    val dbStatus: String,
    val health: HubHealth,
)

private data class ParsedOverview(
    val generatedAt: Long,
    val entities: List<EntitySummary>,
    val truncated: Boolean,
)

private fun parseHealth(body: String): ParsedHealth? = runCatching {
    val json = JSONObject(body)
    val db = json.requiredObject("db")
    val status = db.requiredString("status", 40)
    ParsedHealth(
        json.requiredBoolean("ok") && status == "ready",
        status,
        HubHealth(
            version = json.requiredString("version", 120),
            schemaVersion = db.requiredString("schemaVersion", 40),
            aiConfigured = json.requiredBoolean("aiConfigured"),
        ),
    )
}.getOrNull()

/**
 * A single entity that fails parseEntity makes the whole overview null, giving Incompatible rather
 * than a partial list.
 */
private fun parseOverview(body: String): ParsedOverview? = runCatching {
    val json = JSONObject(body)
    ParsedOverview(
        generatedAt = json.requiredPositiveLong("generatedAt"),
        entities = json.requiredArray("entities", MAX_ENTITIES).objects(::parseEntity),
        truncated = json.requiredBoolean("truncated"),
    )
}.getOrNull()

/**
 * Throws on invalid input and relies on an enclosing runCatching. The count fields are taken as
 * sent and are not compared with the length of the conversations list.
 */
internal fun parseEntity(json: JSONObject): EntitySummary {
    val conversations = json.requiredArray("conversations", MAX_CONVERSATIONS).objects(::parseConversation)
    return EntitySummary(
        id = json.requiredString("id", 200),
        title = json.requiredString("title", 200),
        kind = json.requiredOneOf("kind", setOf("direct", "group")),
        platforms = json.requiredArray("platforms", MAX_PLATFORMS).strings(40),
        conversationCount = json.requiredCount("conversationCount"),
        messageCount = json.requiredCount("messageCount"),
        gapCount = json.requiredCount("gapCount"),
        seamCount = json.requiredCount("seamCount"),
        lastObservedAt = json.optionalPositiveLong("lastObservedAt"),
        conversations = conversations,
        truncated = json.requiredBoolean("truncated"),
    )
}

/**
 * latest may be absent or JSON null, but messages is required and holds at most MAX_MESSAGES
 * items.
 */
internal fun parseConversation(json: JSONObject): ConversationSummary =
    ConversationSummary(
        id = json.requiredString("id", 128),
        threadId = json.requiredString("threadId", 512),
        title = json.requiredString("title", 200),
        kind = json.requiredOneOf("kind", setOf("direct", "group")),
        platform = json.requiredString("platform", 40),
        messageCount = json.requiredCount("messageCount"),
        gapCount = json.requiredCount("gapCount"),
        seamCount = json.requiredCount("seamCount"),
        lastObservedAt = json.optionalPositiveLong("lastObservedAt"),
        latest = json.optionalObject("latest")?.let(::parseMessage),
        messages = json.requiredArray("messages", MAX_MESSAGES).objects(::parseMessage),
        truncated = json.requiredBoolean("truncated"),
    )

/**
 * text may be empty or blank, up to 500 characters. media, when present, must be non-blank and
 * exactly "image" or "video".
 */
internal fun parseMessage(json: JSONObject): MessagePreview =
    MessagePreview(
        sender = json.requiredString("sender", 200),
        text = json.requiredStringAllowEmpty("text", 500),
        messageAt = json.optionalPositiveLong("messageAt"),
        media = json.optionalString("media", 20)?.also { require(it in setOf("image", "video")) },
    )

private fun JSONObject.requiredObject(key: String): JSONObject {
    require(has(key) && !isNull(key))
    return getJSONObject(key)
}

/**
 * Returns null only for an absent key or JSON null. A value that is not an object still throws.
 */
private fun JSONObject.optionalObject(key: String): JSONObject? = if (has(key) && !isNull(key)) getJSONObject(key) else null

private fun JSONObject.requiredArray(key: String, maxSize: Int): JSONArray {
    require(has(key) && !isNull(key))
    return getJSONArray(key).also { require(it.length() <= maxSize) }
}

private fun JSONObject.requiredBoolean(key: String): Boolean {
    // The type check accepts only a real JSON boolean, so a string such as "true" is rejected.
    require(has(key) && get(key) is Boolean)
    return getBoolean(key)
}

/**
 * A string that is empty or only whitespace fails here, after the length check in
 * requiredStringAllowEmpty.
 */
private fun JSONObject.requiredString(key: String, maxLength: Int): String =
    requiredStringAllowEmpty(key, maxLength).also { require(it.isNotBlank()) }

private fun JSONObject.requiredStringAllowEmpty(key: String, maxLength: Int): String {
    // The explicit type check lets only JSON strings through, whatever getString would do with
    // other types.
    require(has(key) && get(key) is String)
    return getString(key).also { require(it.length <= maxLength) }
}

private fun JSONObject.optionalString(key: String, maxLength: Int): String? =
    if (has(key) && !isNull(key)) requiredString(key, maxLength) else null

private fun JSONObject.requiredOneOf(key: String, accepted: Set<String>): String =
    requiredString(key, 40).also { require(it in accepted) }

private fun JSONObject.requiredCount(key: String): Int {
    require(has(key))
    // Only the lower bound is enforced: gapCount 0 passes and -1 throws.
    return getInt(key).also { require(it >= 0) }
}

private fun JSONObject.requiredPositiveLong(key: String): Long {
    require(has(key))
    // Unlike requiredCount, zero is rejected, so generatedAt 0 makes the overview unparseable.
    return getLong(key).also { require(it > 0) }
}

private fun JSONObject.optionalPositiveLong(key: String): Long? {
    // An absent key and JSON null both mean no timestamp. A value that is present must be above 0.
    if (!has(key) || isNull(key)) return null
    val value = getLong(key)
    require(value > 0)
    return value
}

/**
 * Builds the list in index order. The first element that is not an object, or that fails map,
 * aborts the whole list.
 */
private fun <T> JSONArray.objects(map: (JSONObject) -> T): List<T> = MutableList(length()) { index -> map(getJSONObject(index)) }

/** Non-blank, length-limited and distinct strings. */
private fun JSONArray.strings(maxLength: Int): List<String> =
    MutableList(length()) { index ->
        getString(index).also { value -> require(value.isNotBlank() && value.length <= maxLength) }
    }.also { values -> require(values.distinct().size == values.size) }

/**
 * requiredArray compares these caps with <=, so 30 entities pass and 31 make the overview
 * Incompatible.
 */
private const val MAX_ENTITIES = 30
private const val MAX_CONVERSATIONS = 4
private const val MAX_MESSAGES = 16
private const val MAX_PLATFORMS = 8
