/*
 * Holds the companion screen's state and the stored hub credentials, loading any saved credentials
 * on creation and refreshing from the hub right away when they exist. `configure` validates and
 * saves new credentials before using them. `refresh` loads on the IO dispatcher and carries the
 * last snapshot through the refreshing and offline states so data stays visible. `configuration`
 * is rebuilt from the store after each change.
 */
package io.v1d.chathelper.companion

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CompanionViewModel(application: Application) : AndroidViewModel(application) {
    private val configStore = SecureHubConfigStore(application)
    internal val client = HubClient()

    private val mutableState =
        MutableStateFlow<CompanionState>(CompanionState.ConfigurationRequired())
    val state: StateFlow<CompanionState> = mutableState.asStateFlow()

    private val mutableConfiguration =
        MutableStateFlow(ConfigurationPresentation(origin = null, tokenStored = false))
    val configuration: StateFlow<ConfigurationPresentation> = mutableConfiguration.asStateFlow()

    val updater = CompanionUpdater(application, viewModelScope)

    private var credentials: HubCredentials? = null

    init {
        // `credentials` must be assigned before `refresh()` runs, because `refresh` falls back to
        // `ConfigurationRequired` when they are null.
        when (val stored = configStore.load()) {
            StoredConfiguration.Missing -> publishConfiguration()
            is StoredConfiguration.Corrupt -> {
                publishConfiguration()
                // A corrupt store still publishes whatever the store reports, then shows the
                // reason so the user can re-enter settings.
                mutableState.value = CompanionState.ConfigurationRequired(stored.reason)
            }
            is StoredConfiguration.Available -> {
                credentials = stored.credentials
                publishConfiguration()
                refresh()
            }
        }
    }

    /**
     * Returns null on success, or a user-facing message when validation rejects the input or
     * saving throws; in-memory credentials change only after the save succeeds.
     */
    fun configure(origin: String, token: String): String? =
        when (val result = HubCredentials.validate(origin, token)) {
            is CredentialsResult.Rejected -> result.reason
            is CredentialsResult.Accepted -> runCatching {
                configStore.save(result.value)
            }.fold(
                onSuccess = {
                    credentials = result.value
                    publishConfiguration()
                    refresh()
                    null
                },
                onFailure = {
                    "Android could not protect the device token."
                }
            )
        }

    fun clearConfiguration() {
        // Any failure while clearing the store is swallowed, so memory and published state are
        // reset either way.
        runCatching { configStore.clear() }
        credentials = null
        publishConfiguration()
        mutableState.value = CompanionState.ConfigurationRequired()
    }

    fun refresh() {
        val configured = credentials ?: run {
            mutableState.value = CompanionState.ConfigurationRequired()
            return
        }
        // Captured before switching to `Refreshing`, so `Ready(s)` becomes `Refreshing(s)`, and a
        // failed load yields `Offline` still holding `s`.
        val previous = snapshotFrom(mutableState.value)
        mutableState.value = CompanionState.Refreshing(previous)
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) { client.load(configured) }
            // The timestamp is taken after the load finishes, so it marks when the result arrived.
            val now = System.currentTimeMillis()
            mutableState.value = when (result) {
                is HubLoadResult.Success -> CompanionState.Ready(result.snapshot, now)
                is HubLoadResult.Failure -> CompanionState.Offline(
                    result.reason,
                    previous,
                    now
                )
            }
        }
    }

    /**
     * Reads from the store rather than from `credentials`, so it shows what is actually persisted.
     */
    private fun publishConfiguration() {
        mutableConfiguration.value = ConfigurationPresentation(
            origin = configStore.storedOrigin(),
            tokenStored = configStore.hasStoredToken()
        )
    }
}

/**
 * Gives the data a state can still display; only `ConfigurationRequired` has none.
 */
fun snapshotFrom(state: CompanionState): CompanionSnapshot? = when (state) {
    is CompanionState.Ready -> state.snapshot
    is CompanionState.Refreshing -> state.previous
    is CompanionState.Offline -> state.previous
    is CompanionState.ConfigurationRequired -> null
}
