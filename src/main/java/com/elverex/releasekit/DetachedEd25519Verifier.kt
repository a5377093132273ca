/*
 * Checks a detached Ed25519 signature over a message against a raw public key, and reports every
 * failure as false instead of throwing.
 */
package com.elverex.releasekit

import java.security.MessageDigest

import net.i2p.crypto.eddsa.EdDSAEngine
import net.i2p.crypto.eddsa.EdDSAPublicKey
import net.i2p.crypto.eddsa.spec.EdDSANamedCurveTable
import net.i2p.crypto.eddsa.spec.EdDSAPublicKeySpec

internal object DetachedEd25519Verifier {
    private const val PUBLIC_KEY_BYTES = 32
    private const val SIGNATURE_BYTES = 64
    fun verify(rawPublicKey: ByteArray, message: ByteArray, signature: ByteArray): Boolean {
        // Keys that are not 32 bytes and signatures that are not 64 bytes are rejected before any
        // key decoding.
        if (rawPublicKey.size != PUBLIC_KEY_BYTES || signature.size != SIGNATURE_BYTES) return false
        // Any exception from decoding or verifying becomes false.
        return runCatching {
            val spec = EdDSANamedCurveTable.getByName("Ed25519")
            val key = EdDSAPublicKey(EdDSAPublicKeySpec(rawPublicKey, spec))
            val engine = EdDSAEngine(MessageDigest.getInstance(spec.hashAlgorithm))
            engine.initVerify(key); engine.update(message); engine.verify(signature)
        }.getOrDefault(false)
    }
}
