package io.v1d.chathelper.companion

/** Hub endpoint and its device token. `toString` never exposes the latter. */
class HubCredentials private constructor(val origin: String, internal val token: String) {
    /**
     * Keeps the token out of logs and string templates that print this object.
     */
    override fun toString(): String = "HubCredentials(origin=$origin, token=<redacted>)"

    companion object {
        /** Accepts only a normalized hub origin and a trimmed token matching [DEVICE_TOKEN]. */
        fun validate(origin: String, token: String): CredentialsResult {
            val normalizedOrigin = normalizeHubOrigin(origin) ?: return CredentialsResult.Rejected(
                "Hub origin must be a private HTTPS origin without a path.",
            )
            // Trimming first lets surrounding whitespace from a paste still match DEVICE_TOKEN.
            val normalizedToken = token.trim()
            if (!DEVICE_TOKEN.matches(normalizedToken)) {
                return CredentialsResult.Rejected("Device token is not a complete Chat Helper hub token.")
            }
            // The constructor is private, so validate is the only way to build credentials.
            return CredentialsResult.Accepted(HubCredentials(normalizedOrigin, normalizedToken))
        }
    }
}
