/*
 * Encrypts strings with a symmetric cipher whose key, IV and transformation come from a
 * CipherConfig, and returns the result as Base64 without line breaks. encrypt builds a new Cipher
 * through createCipher on each call, so no cipher state is shared between calls.
 */
package com.quabelor.xmobile.utils

import android.util.Base64

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object EncryptionProvider {

    /**
     * Provides encryption
     *
     * @param text Text needed to encrypt.
     * @return Encrypted text, encoded using Base64.
     */
    @JvmStatic
    fun encrypt(text: String?, cipherConfig: CipherConfig): String {
        // Null or empty input yields an empty string, and the config is never read.
        return if (text.isNullOrEmpty()) {
            ""
        } else {
            val cipher = createCipher(Cipher.ENCRYPT_MODE, cipherConfig)
            String(Base64.encode(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP))
        }
    }

    /**
     * Creates Cipher instance for specified CipherConfig
     */
    @JvmStatic
    fun createCipher(mode: Int, cipherConfig: CipherConfig): Cipher {
        // useBase64 decides how both the IV and the key strings become bytes: Base64 decoding when
        // true, the string's UTF-8 bytes otherwise.
        val iv = if (cipherConfig.useBase64) {
            IvParameterSpec(Base64.decode(cipherConfig.initializationVector, Base64.NO_WRAP))
        } else {
            IvParameterSpec(cipherConfig.initializationVector?.toByteArray())
        }

        val skeySpec = if (cipherConfig.useBase64) {
            SecretKeySpec(Base64.decode(cipherConfig.secretKey, Base64.NO_WRAP), "AES")
        } else {
            SecretKeySpec(cipherConfig.secretKey?.toByteArray(), "AES")
        }

        // The transformation string picks the algorithm, mode and padding, while the key spec is
        // always labelled AES.
        val cipher = Cipher.getInstance(cipherConfig.algorithmModePadding)
        cipher.init(mode, skeySpec, iv)

        return cipher
    }
}
