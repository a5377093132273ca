/*
 * Persists hub credentials in private shared preferences: the origin as plain text, and the token
 * encrypted with an AES-GCM key kept in the Android keystore under a fixed alias. save encrypts
 * with the existing key, or with a newly created one, and stores the cipher-generated IV beside
 * the ciphertext. load reads the three entries, decrypts the token and revalidates both values
 * through HubCredentials.validate. clear removes the preferences and the key, so the next save
 * generates a new key.
 */
package io.v1d.chathelper.companion

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class SecureHubConfigStore(context: Context) {
    private val appContext = context.applicationContext
    private val preferences: SharedPreferences = appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * With no stored origin the result is Missing. An origin without an IV or without ciphertext
     * is Corrupt, with a specific reason.
     */
    fun load(): StoredConfiguration {
        val origin = preferences.getString(ORIGIN, null)
            ?: return StoredConfiguration.Missing
        val iv = preferences.getString(TOKEN_IV, null)
            ?: return corrupt("token IV is missing")
        val encrypted = preferences.getString(TOKEN_CIPHERTEXT, null)
            ?: return corrupt("token ciphertext is missing")
        // Any failure inside this block collapses into one generic Corrupt reason. That includes
        // an absent key, bad Base64, a GCM tag mismatch or a rejected credential.
        return runCatching {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(
                Cipher.DECRYPT_MODE,
                existingKey() ?: error("Keystore key is missing"),
                GCMParameterSpec(128, Base64.decode(iv, Base64.NO_WRAP)),
            )
            val token = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)).toString(Charsets.UTF_8)
            when (val result = HubCredentials.validate(origin, token)) {
                is CredentialsResult.Accepted -> StoredConfiguration.Available(result.value)
                is CredentialsResult.Rejected -> error(result.reason)
            }
        }.getOrElse { corrupt("Stored hub configuration cannot be decrypted.") }
    }

    fun save(credentials: HubCredentials) {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed, so the cipher generates a fresh one on each save, and it is read back
        // through cipher.iv.
        cipher.init(Cipher.ENCRYPT_MODE, existingKey() ?: createKey())
        val encrypted = cipher.doFinal(credentials.token.toByteArray(Charsets.UTF_8))
        // The origin, IV and ciphertext are written in a single edit so they are replaced
        // together.
        preferences.edit()
            .putString(ORIGIN, credentials.origin)
            .putString(TOKEN_IV, Base64.encodeToString(cipher.iv, Base64.NO_WRAP))
            .putString(TOKEN_CIPHERTEXT, Base64.encodeToString(encrypted, Base64.NO_WRAP))
            .apply()
    }

    fun clear() {
        preferences.edit().clear().apply()
        // Once the preferences and the key are both removed, load reports Missing and the next
        // save creates a new key.
        keyStore().deleteEntry(KEY_ALIAS)
    }

    /**
     * This only checks that the ciphertext entry exists. It does not decrypt, so true does not
     * guarantee that load returns Available.
     */
    fun hasStoredToken(): Boolean = preferences.contains(TOKEN_CIPHERTEXT)

    fun storedOrigin(): String? = preferences.getString(ORIGIN, null)

    private fun corrupt(reason: String) = StoredConfiguration.Corrupt(reason)

    private fun keyStore(): KeyStore = KeyStore.getInstance(KEYSTORE).apply { load(null) }

    /**
     * Returns null when the alias is absent or the entry is not a secret-key entry.
     */
    private fun existingKey(): SecretKey? =
        (keyStore().getEntry(KEY_ALIAS, null) as? KeyStore.SecretKeyEntry)?.secretKey

    private fun createKey(): SecretKey =
        KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE).apply {
            init(
                KeyGenParameterSpec.Builder(
                    KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build(),
            )
        }.generateKey()

    private companion object {
        const val PREFERENCES = "chat-helper-companion"
        const val ORIGIN = "hub-origin"
        const val TOKEN_IV = "hub-token-iv"
        const val TOKEN_CIPHERTEXT = "hub-token-ciphertext"
        const val KEY_ALIAS = "chat-helper-companion-device-token"
        const val KEYSTORE = "AndroidKeyStore"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
    }
}
