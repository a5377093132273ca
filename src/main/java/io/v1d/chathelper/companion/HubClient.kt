package io.v1d.chathelper.companion

class HubClient(private val transport: HubTransport = HttpsHubTransport()) {
    /**
     * Each step returns on its first failure; Success needs both calls to answer and parse.
     */
    fun load(credentials: HubCredentials): HubLoadResult {
        val healthResponse = when (val result = transport.get(credentials, "/api/health")) {
            is TransportResult.Failure -> return HubLoadResult.Failure(result.reason)
            is TransportResult.Response -> result
        }
        // A non-success status is reported before the body is parsed, so an error page is not read
        // as Incompatible.
        healthResponse.statusFailure()?.let { return HubLoadResult.Failure(it) }
        val health = parseHealth(healthResponse.body) ?: return HubLoadResult.Failure(HubFailure.Incompatible)
        // The overview is requested only when health reports ready.
        if (!health.ready) return HubLoadResult.Failure(HubFailure.NotReady(health.dbStatus))

        val overviewResponse = when (val result = transport.get(credentials, "/api/companion/overview")) {
            is TransportResult.Failure -> return HubLoadResult.Failure(result.reason)
            is TransportResult.Response -> result
        }
        overviewResponse.statusFailure()?.let { return HubLoadResult.Failure(it) }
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
