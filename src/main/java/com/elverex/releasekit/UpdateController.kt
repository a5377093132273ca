/*
 * Runs one update at a time through a single MutableStateFlow: checkNow moves to Checking and then
 * Available, UpToDate or Failed, and downloadAndInstall moves Available to Downloading and then
 * Installing or Failed. Both start only through compareAndSet, so a call made while work is
 * running is dropped, and launchGuarded turns any exception into Failed. The APK is streamed into
 * a cache file while its SHA-256 is computed, checked against the candidate, copied into a
 * PackageInstaller session and deleted; a receiver registered for each session writes the
 * installer's final outcome back into the same state.
 */
package com.elverex.releasekit

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageInstaller
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/**
 * Checks [source] for a release of [product] newer than the running version and, on request,
 * downloads its APK (only from a URL the product's policy allows), verifies size and SHA-256 and
 * hands it to the platform package installer. Network and file work runs off the main thread;
 * every failure ends in [UpdateState.Failed].
 */
class UpdateController(
    context: Context,
    private val scope: CoroutineScope,
    private val product: ReleaseProductContract,
    val currentVersionName: String,
    private val currentVersionCode: Long,
    private val source: ReleaseSource = PublicReleaseSource,
) {
    /**
     * Only the application context is kept, as it is used later from coroutines and from the
     * install receiver.
     */
    private val context = context.applicationContext
    private val mutableState = MutableStateFlow<UpdateState>(UpdateState.Idle)
    val state: StateFlow<UpdateState> = mutableState.asStateFlow()

    /** Does nothing while a check or download runs. */
    fun checkNow() {
        val current = mutableState.value
        if (current is UpdateState.Checking || current is UpdateState.Downloading) return
        // If another caller changed the state between the read and this swap, this call gives up
        // instead of starting a second check.
        if (!mutableState.compareAndSet(current, UpdateState.Checking)) return
        launchGuarded {
            // The source may block, so the fetch runs on the IO dispatcher.
            mutableState.value = when (val result = withContext(Dispatchers.IO) { source.fetchNewest(product) }) {
                is ReleaseFetchResult.Failure -> UpdateState.Failed(result.reason)
                is ReleaseFetchResult.Success -> {
                    val candidate = result.candidate
                    // A successful fetch that the product does not judge newer ends in UpToDate,
                    // not Failed.
                    if (product.isCandidateNewer(candidate, currentVersionName, currentVersionCode)) {
                        UpdateState.Available(candidate, product.versionLabel(candidate.versionName, candidate.releaseName))
                    } else {
                        UpdateState.UpToDate
                    }
                }
            }
        }
    }

    /** Does nothing unless a candidate is on offer. */
    fun downloadAndInstall() {
        val offer = mutableState.value as? UpdateState.Available ?: return
        // Progress starts at 0; the offer's label is kept through Downloading and Installing.
        if (!mutableState.compareAndSet(offer, UpdateState.Downloading(offer.label, 0f))) return
        launchGuarded {
            // download throws on any mismatch, which launchGuarded turns into Failed; handOff
            // reports its failure in the result instead of throwing.
            val handoff = withContext(Dispatchers.IO) { handOff(download(offer)) }
            mutableState.value =
                if (handoff.started) UpdateState.Installing(offer.label) else UpdateState.Failed(handoff.reason ?: "installer did not start")
        }
    }

    /**
     * CancellationException is rethrown so a cancelled scope is not recorded as a failed update; a
     * null or blank message falls back to "update failed".
     */
    private fun launchGuarded(block: suspend () -> Unit) {
        scope.launch {
            try {
                block()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                mutableState.value = UpdateState.Failed(error.message?.takeIf { it.isNotBlank() } ?: "update failed")
            }
        }
    }

    private fun download(offer: UpdateState.Available): File {
        val candidate = offer.candidate
        // Checked here as well, because a candidate can come from any ReleaseSource.
        require(product.assetUrlPolicy.allows(candidate.downloadUrl)) { "update URL is not allowed" }
        // Written to cacheDir/stateNamespace/promotedApkFileName; mkdirs creates the folder on
        // first use, and an existing file is overwritten.
        val apk = File(File(context.cacheDir, product.stateNamespace).apply { mkdirs() }, product.promotedApkFileName)
        val connection = URL(candidate.downloadUrl).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 30_000
            // GitHub asset API URLs answer with the file itself only when asked for octet-stream.
            connection.setRequestProperty("Accept", "application/octet-stream")
            connection.setRequestProperty("User-Agent", product.userAgent)
            require(connection.responseCode == HttpURLConnection.HTTP_OK) { "update download HTTP ${connection.responseCode}" }
            val digest = MessageDigest.getInstance("SHA-256")
            var done = 0L
            connection.inputStream.use { input ->
                apk.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        done += read
                        // Checked before the chunk is written: with sizeBytes 100000 and two
                        // 65536-byte reads, done reaches 131072 and the download fails without
                        // writing the second chunk.
                        require(done <= candidate.sizeBytes) { "update download exceeds its size" }
                        digest.update(buffer, 0, read)
                        output.write(buffer, 0, read)
                        // Fraction of expected bytes so far, e.g. 32768 of 131072 gives 0.25.
                        mutableState.value = UpdateState.Downloading(offer.label, done.toFloat() / candidate.sizeBytes)
                    }
                }
            }
            // The loop only guards the upper bound, so a stream that ends early is caught here.
            require(done == candidate.sizeBytes) { "update download is incomplete" }
            // "%02x" on a Byte gives two lowercase hex digits, with negative bytes as 80 to ff,
            // matching the lowercase form normalizedSha256 produces.
            require(digest.digest().joinToString("") { "%02x".format(it) } == candidate.sha256) {
                "update SHA-256 does not match"
            }
            return apk
        } catch (error: Exception) {
            // A partial or unverified file is removed before the error goes on to launchGuarded.
            apk.delete()
            throw error
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Copies the whole file into a new full-install session and fsyncs it before commit; the APK
     * is deleted in finally on both paths, since the session holds its own copy once written.
     */
    private fun handOff(apk: File): InstallHandoffResult = try {
        val installer = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        // Ties the session to the product's package name.
        params.setAppPackageName(product.packageName)
        val sessionId = installer.createSession(params)
        installer.openSession(sessionId).use { session ->
            session.openWrite(product.promotedApkFileName, 0, apk.length()).use { output ->
                apk.inputStream().use { it.copyTo(output) }
                session.fsync(output)
            }
            // Commit returns at once; the outcome arrives later through the receiver's
            // IntentSender.
            session.commit(installStatusReceiver(sessionId))
        }
        InstallHandoffResult(started = true)
    } catch (error: Exception) {
        InstallHandoffResult(started = false, reason = error.message ?: "package installer refused the update")
    } finally {
        apk.delete()
    }

    /**
     * The installer reports to this receiver: it opens the confirmation the platform asks the user
     * for, and turns a failed or cancelled install into [UpdateState.Failed].
     */
    private fun installStatusReceiver(sessionId: Int): IntentSender {
        // The action includes the app package and the service id, so each product's receiver only
        // gets its own sessions' statuses.
        val action = "${context.packageName}.${product.serviceId.value}.INSTALL_STATUS"
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context, intent: Intent) {
                val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                // The receiver stays registered here because the installer sends another status
                // after the user answers the confirmation.
                if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    IntentCompat.getParcelableExtra(intent, Intent.EXTRA_INTENT, Intent::class.java)
                        ?.let { context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                    return
                }
                // Unregistered on the first final status; success leaves the state at Installing.
                context.unregisterReceiver(this)
                if (status != PackageInstaller.STATUS_SUCCESS) {
                    mutableState.value = UpdateState.Failed(
                        intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: "install failed ($status)",
                    )
                }
            }
        }
        ContextCompat.registerReceiver(context, receiver, IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED)
        // setPackage limits the broadcast to this app.
        val intent = Intent(action).setPackage(context.packageName)
        // The session id as request code gives each session its own PendingIntent; FLAG_MUTABLE
        // lets the installer add its status extras to the broadcast.
        return PendingIntent.getBroadcast(
            context,
            sessionId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
        ).intentSender
    }
}
