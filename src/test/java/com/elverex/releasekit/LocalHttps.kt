/*
 * Test helpers for release code. LocalHttps serves fixed bodies, or answers through a custom
 * handler, over HTTPS on a free localhost port. While open, it installs its own TLS context as the
 * process-wide HttpsURLConnection default. close stops the server and restores both the earlier
 * socket factory and PublicReleaseClient.apiOrigin, which tests may point at this server.
 */
package com.elverex.releasekit

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.KeyStore
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/** HTTPS on localhost with a keytool certificate trusted only until close; [handle] answers every request when given. */
class LocalHttps(private val handle: ((HttpExchange) -> Unit)? = null) : AutoCloseable {
    /**
     * Maps each request path to its response body. Tests fill it before requests and may clear it
     * to force 404s.
     */
    val bodies = ConcurrentHashMap<String, ByteArray>()
    /**
     * Captured before anything is changed, so close can put both globals back.
     */
    private val previous = HttpsURLConnection.getDefaultSSLSocketFactory() to PublicReleaseClient.apiOrigin
    /**
     * Port 0 lets the system choose a free port, which url reads back.
     */
    private val server = HttpsServer.create(InetSocketAddress("localhost", 0), 0).apply {
        httpsConfigurator = HttpsConfigurator(tls)
        createContext("/") { exchange ->
            handle?.let { it(exchange); return@createContext }
            val body = bodies[exchange.requestURI.path]
            // For an unknown path, length -1 sends the headers with no body.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let(exchange.responseBody::write)
            exchange.close()
        }
        start()
    }

    /**
     * Makes HttpsURLConnection trust the keytool certificate for as long as this server is open.
     */
    init { HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory) }

    fun url(path: String) = "https://localhost:${server.address.port}$path"

    override fun close() {
        server.stop(0)
        HttpsURLConnection.setDefaultSSLSocketFactory(previous.first)
        PublicReleaseClient.apiOrigin = previous.second
    }

    private companion object {
        /**
         * Built lazily once per JVM, so every instance shares one key pair.
         */
        val tls: SSLContext by lazy {
            val store = File(Files.createTempDirectory("tls").toFile(), "k.p12")
            // Runs the JDK's keytool to make an EC key pair for localhost with a DNS subject
            // alternative name. waitFor blocks until keytool ends, before the store is read.
            ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", "$store", "-storepass", "secret", "-alias", "l",
                "-keyalg", "EC", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2")
                .start().waitFor()
            val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "secret".toCharArray()) } }
            SSLContext.getInstance("TLS").apply {
                val km = KeyManagerFactory.getInstance("SunX509").apply { init(keys, "secret".toCharArray()) }
                // The trust store is the same key store, so clients trust this certificate.
                val tm = TrustManagerFactory.getInstance("PKIX").apply { init(keys) }
                init(km.keyManagers, tm.trustManagers, null)
            }
        }
    }
}

/**
 * Lowercase hex, two digits per byte; for example, byte 10 becomes 0a.
 */
fun sha256Hex(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

/**
 * Blocks until the first state accepted by done, and fails with a timeout after 20 seconds.
 */
fun UpdateController.await(done: (UpdateState) -> Boolean): UpdateState =
    runBlocking { withTimeout(20_000) { state.first(done) } }
