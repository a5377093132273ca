// STAND-IN, not Android's keystore (Robolectric has none): an "AndroidKeyStore" JCA provider with a KeyStore and an
// "AES" KeyGenerator taking KeyGenParameterSpec; keys are plain in-memory AES SecretKeys, so the JDK's AES/GCM works.
package io.v1d.chathelper.stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.*
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object AndroidKeyStoreStandIn {
    private const val NAME = "AndroidKeyStore"
    /**
     * Keys live only in this map, shared by every KeyStore and KeyGenerator from this provider,
     * whereas Android's keystore persists them across process restarts.
     */
    private val keys = ConcurrentHashMap<String, SecretKey>()

    /**
     * Idempotent. Call it inside the Robolectric sandbox (a test's @Before, or the run): every sandbox loads its
     * own copy of these classes and of KeyGenParameterSpec, so a provider left by another sandbox is replaced.
     */
    fun install() {
        val existing = Security.getProvider(NAME)
        if (existing is StandInProvider) return
        if (existing != null) Security.removeProvider(NAME)
        Security.addProvider(StandInProvider())
    }

    private class StandInProvider : Provider(NAME, "1.0", "in-memory stand-in for the Android Keystore") {
        init {
            putService(StandInService(this, "KeyStore", NAME) { StandInKeyStore() })
            putService(StandInService(this, "KeyGenerator", "AES") { StandInAesKeyGenerator() })
        }
    }

    private class StandInService(provider: Provider, type: String, algorithm: String, private val make: () -> Any) :
        Provider.Service(provider, type, algorithm, "stand-in", null, null) {
        override fun newInstance(constructorParameter: Any?): Any = make()
    }

    private class StandInAesKeyGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec ?: throw InvalidAlgorithmParameterException("KeyGenParameterSpec required")
        }
        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("KeyGenParameterSpec required")
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("KeyGenParameterSpec required")

        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec) { "KeyGenerator not initialised" }
            // An unset key size (-1) gives 32 bytes, so AES-256, where Android defaults AES to 128
            // bits; the spec's purposes, modes, padding and authentication rules are ignored here
            // but enforced on Android.
            val bytes = ByteArray(spec.keySize.takeIf { it > 0 }?.div(8) ?: 32).also(SecureRandom()::nextBytes)
            // This key exposes its raw bytes through getEncoded, unlike Android keystore keys,
            // whose getEncoded returns null.
            return SecretKeySpec(bytes, "AES").also { keys[spec.keystoreAlias] = it }
        }
    }

    // Only secret-key entries exist; certificate calls answer "none" and writes other than keys are refused.
    private class StandInKeyStore : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?) = keys[alias]?.let { KeyStore.SecretKeyEntry(it) }
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineSize() = keys.size
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key as? SecretKey ?: throw KeyStoreException("only secret keys")
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw KeyStoreException("only secret keys")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw KeyStoreException("only secret keys")
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException("nothing is persisted")
    }
}
