/*
 * Encrypts and decrypts per-account strings with AES. Each account's key is kept in a BKS keystore
 * file under the account id, and its cipher settings, stored without the key, are kept in that
 * account's shared preferences. encrypt builds or loads the settings and fills in the key. When
 * the result differs from the settings already stored, it decrypts with the old settings and
 * encrypts with the new ones through EncryptionProvider. decrypt parses a stored settings string,
 * swaps in the keystore key when useBase64 is set, and decodes Base64 or raw UTF-8 ciphertext.
 * Every lookup and save reopens the keystore file, so a key is visible only after saveSecretKey
 * has written it.
 */
package com.quabelor.xmobile.utils

import android.content.Context
import android.util.Base64
import com.google.common.io.BaseEncoding
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.sharedpreferences.XSharedPreferences
import com.quabelor.xmobile.sharedpreferences.model.Account
import com.quabelor.xmobile.utils.ImageUtil.fromJson
import com.quabelor.xmobile.utils.ImageUtil.toJson
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.UnrecoverableEntryException
import java.security.cert.CertificateException
import java.util.Optional
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CipherUtil {
    private const val TAG = "CipherUtil"

    /**
     * A null string gives null without parsing; callers either skip a null result or force it with
     * !!.
     */
    private fun parseCipherConfig(str: String?): CipherConfig? = when {
        str == null -> null
        else -> fromJson(str, CipherConfig::class.java)
    }

    // function to encrypt a plaintext string. To decrypt use decrypt method with same context and account
    @JvmStatic
    fun encrypt(context: Context, account: Account, plainText: String?): String? = when {
        // Null or empty input skips all key and config work and comes back unchanged through the
        // else branch.
        !plainText.isNullOrEmpty() -> {
            // The stored spec keeps the algorithm, IV and useBase64 but an empty key, so a null
            // result means this account has no spec yet and a fresh key and IV are made below.
            var config = fromJson((context.applicationContext as QuabeLorApplication)
                    .sharedPreferencesManager.getString2(
                            account,
                            XSharedPreferences.PREF_KEY_XM_SSO_TOKEN_CRYPTO_SPEC.getKeyString(context), null),
                    CipherConfig::class.java)
            // get config config from shared preferences
            if (config == null) {
                val id = account.id
                val keygen = KeyGenerator.getInstance("AES")
                // Key size set to 128 using keygen
                keygen.init(128)
                // generate secret key, this will be added to key store
                val secretKey = keygen.generateKey()

                // get cipher transformation
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")

                // generate IV seed, as the size of block is 128 bits, use IV of same size
                val time = System.currentTimeMillis().toString()
                val sRandom = SecureRandom(time.toByteArray())
                val iv = ByteArray(16)
                // nextBytes method will result in different value every time, this generated value will be used to initialize the IV spec
                sRandom.nextBytes(iv)
                val ivspec = IvParameterSpec(iv)
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivspec)
                val encoder = BaseEncoding.base64()
                // A 16-byte IV and a 128-bit (16-byte) key each Base64-encode to 24 characters
                // including padding, and these strings go into the config.
                val ivValue = encoder.encode(ivspec.iv ?: throw IllegalStateException("iv is null"))
                val secret = encoder.encode(secretKey.encoded)
                // useBase64 is true, so later decryption takes the key from the keystore and
                // Base64-decodes the ciphertext.
                config = CipherConfig("AES/CBC/PKCS5Padding", ivValue, secret, true)

                // save secret key to keystore
                saveSecretKey(context, config.secretKey!!, id)

                // The copy written to preferences has an empty key, so the keystore is the only
                // place the key is kept; the in-memory config keeps the real key for the
                // comparison below.
                val configToStore = CipherConfig(
                        config.algorithmModePadding,
                        config.initializationVector, "", true)

                // save config to shared preferences
                (context.applicationContext as QuabeLorApplication).sharedPreferencesManager
                        .putString(account, XSharedPreferences.PREF_KEY_XM_SSO_TOKEN_CRYPTO_SPEC.getKeyString(context),
                                toJson(configToStore))
            } else {
                // An existing spec carries no usable key, so the key comes from the keystore; if
                // the alias is missing or unreadable, a new 128-bit key is generated and saved so
                // later lookups find it.
                val secretKey = getSecretKeyEntry(context, account)
                val newKeyValue = when {
                    secretKey.isPresent -> BaseEncoding.base64().encode(secretKey.get().secretKey.encoded)
                    else ->  {
                        val encoder = BaseEncoding.base64()
                        val keygen = KeyGenerator.getInstance("AES")
                        keygen.init(128)
                        val newKey = keygen.generateKey()
                        val encodedNewKey = encoder.encode(newKey.encoded)
                        saveSecretKey(context, encodedNewKey, account.id)
                        encodedNewKey
                    }
                }
                // secretKey is the only var field, and setting it here puts the key into the JSON
                // built next.
                config.secretKey = newKeyValue
            }

            val newConfigValue = toJson(config)
            // The current config comes from a different preference key than the spec; it is the
            // setting the text may already be encrypted with.
            val currentConfigValue = (context.applicationContext as QuabeLorApplication).sharedPreferencesManager
                    .getString2(
                            account,
                            XSharedPreferences.PREF_KEY_XM_SSO_TOKEN_CRYPTO.getKeyString(context), null)

            // update cipher config value
            val currentConfig = parseCipherConfig(currentConfigValue)
            val newConfig = parseCipherConfig(newConfigValue)
            if (currentConfig != null && newConfig != null) {
                // Copying the new key into the current config makes the data-class equality below
                // compare only algorithm, IV and useBase64, so the same IV and flags with a
                // different key count as equal.
                currentConfig.secretKey = newConfig.secretKey
            }

            // encrypt with newly generated config
            var plainString = plainText
            // When both configs match, the text is returned as given; when they differ, for
            // example when nothing is stored under the current key, it is encrypted with the new
            // config.
            if (currentConfig != newConfig) {
                //decrypt the plain text if it was encrypted earlier
                if(currentConfigValue != null) {
                    // Text already encrypted with the old config is decrypted first, so the new
                    // encryption covers plain text rather than old ciphertext.
                    plainString = decrypt(context, account, plainString, currentConfigValue)
                }
                parseCipherConfig(newConfigValue)?.let {
                    try {
                        if (it.useBase64) {
                            // The key is re-read from the keystore; get() throws when there is no
                            // entry, and the catch below wraps that.
                            getSecretKeyEntry(context, account).get().also { key ->
                                it.secretKey = BaseEncoding.base64().encode(key.secretKey.encoded)
                            }
                        }
                        plainString = EncryptionProvider.encrypt(plainString!!, it)
                    } catch (e: Exception) {
                        // Any failure here, including a missing keystore entry, leaves encrypt as
                        // an unchecked RuntimeException instead of returning the text.
                        throw RuntimeException(e)
                    }
                }
            }
            plainString
        }
        else -> plainText
    }

    // function to decrypt a encrypted string of an account with current sso crypto config.
    @JvmStatic
    @Throws(NoSuchAlgorithmException::class, java.io.UnsupportedEncodingException::class, javax.crypto.NoSuchPaddingException::class,
        java.security.InvalidKeyException::class, java.security.InvalidAlgorithmParameterException::class, javax.crypto.BadPaddingException::class)
    /**
     * Null text gives null, and a null config returns the text untouched, so callers may pass
     * stored values that were never encrypted.
     */
    fun decrypt(context: Context, account: Account, encryptedText: String?, cipherConfig: String?): String? = when {
        encryptedText == null -> null
        cipherConfig == null -> encryptedText
        else -> {
            // A config string that parses to null throws here; with useBase64, the empty key from
            // the stored JSON is replaced by the keystore key, and get() throws if the account has
            // no entry.
            val config = parseCipherConfig(cipherConfig)!!
            if (config.useBase64) {
                getSecretKeyEntry(context, account).get().also { key ->
                    config.secretKey = BaseEncoding.base64().encode(key.secretKey.encoded)
                }
            }
            // The cipher is built outside the try, so errors from createCipher are not caught by
            // the IllegalBlockSizeException handler.
            val cipher = EncryptionProvider.createCipher(Cipher.DECRYPT_MODE, config)
            try {
                when {
                    // With useBase64, the config is parsed again and decryptString loads the key
                    // itself; otherwise the text's UTF-8 bytes are decrypted directly.
                    parseCipherConfig(cipherConfig)!!.useBase64 -> decryptString(context, encryptedText, parseCipherConfig(cipherConfig)!!, account)
                    else -> String(cipher!!.doFinal(encryptedText.toByteArray(StandardCharsets.UTF_8)), StandardCharsets.UTF_8)
                }
            } catch (e: IllegalBlockSizeException) {
                //It is suspected that the token is in plaintext format
                //hence is not decrypted and returned as it is
                XLog.logDebugThrowable(TAG, "It is suspected that the token is in plaintext format hence was not decrypted, therefore returning as it is", e)
                // For example, a 20-byte token is not a multiple of the 16-byte AES block, so it
                // is taken as plaintext and returned unchanged.
                encryptedText
            }
        }
    }

    /**
     * Returns an empty string both for empty input and for any failure, which is logged, so a
     * caller sees the same result for a bad key as for an empty token.
     */
    private fun decryptString(context: Context, encryptedText: String, cipherConfig: CipherConfig, account: Account): String {
        var decryptedTokenString = ""
        try {
            if (cipherConfig.useBase64) {
                getSecretKeyEntry(context, account).get().also { key ->
                    cipherConfig.secretKey = BaseEncoding.base64().encode(key.secretKey.encoded)
                }
            }
            if (encryptedText.isNotEmpty()) {
                val cipher = EncryptionProvider.createCipher(Cipher.DECRYPT_MODE, cipherConfig)
                // Base64.DEFAULT decoding turns the stored text back into raw ciphertext before
                // doFinal; the bytes are read with the platform default charset.
                decryptedTokenString = String(cipher!!.doFinal(Base64.decode(encryptedText, Base64.DEFAULT)))
            }
        } catch (ex: Exception) {
            XLog.logError(TAG, MiscUtil.getStackTraceString(ex))
        }
        return decryptedTokenString
    }

    /**
     * Drops any entry under the alias, stores the Base64-decoded key as an AES SecretKeySpec, then
     * rewrites the whole keystore file.
     */
    internal fun saveSecretKey(context: Context, secretKey: String, accountVal: String) {
        try {
            val keyStore = openKeyStore(context)
            when {
                keyStore.containsAlias(accountVal) -> keyStore.deleteEntry(accountVal)
            }

            val key = SecretKeySpec(BaseEncoding.base64().decode(secretKey),
                    "AES")
            // The entry is set with no protection parameter, matching getSecretKeyEntry, which
            // reads it back with null.
            keyStore.setEntry(accountVal, KeyStore.SecretKeyEntry(key),
                    null)
            // The use block closes the stream even if store throws.
            FileOutputStream(getKeyStoreFile(context)).use { out -> keyStore.store(out,
                    CharArray(0)) }
            XLog.logDebug(TAG, String.format("saved key to keystore for account: %s", accountVal))
        } catch (e: Exception) {
            // Keystore, certificate, I/O and algorithm errors are only logged, so the caller
            // carries on as if the key were saved; any other exception propagates.
            when (e) {
                is KeyStoreException, is CertificateException, is IOException, is NoSuchAlgorithmException ->
                    XLog.logErrorThrowable(TAG, "error saving cipher to keystore", e)
                else -> throw e
            }
        }
    }

    /**
     * A single file in the app's files directory holds the keys for every account, told apart by
     * alias.
     */
    private fun getKeyStoreFile(context: Context): File = File(context.filesDir, "quabelor.bcs")

    private fun openKeyStore(context: Context): KeyStore {
        val keyStore = KeyStore.getInstance("BKS")
        val ksFile = getKeyStoreFile(context)
        when {
            // A missing file gives an empty keystore, so lookups find no alias until the first
            // save creates the file.
            ksFile.exists() -> FileInputStream(ksFile).use { keyStore.load(it, CharArray(0)) }
            else -> keyStore.load(null)
        }
        return keyStore
    }

    /**
     * Returns empty when the alias is absent or one of the listed keystore errors occurs; any
     * other exception propagates.
     */
    private fun getSecretKeyEntry(context: Context, account: Account):
            Optional<KeyStore.SecretKeyEntry> {
        var secretKeyEntry: KeyStore.SecretKeyEntry? = null
        try {
            val keyStore = openKeyStore(context)
            secretKeyEntry = when {
                // An entry of another type under this alias fails the cast with
                // ClassCastException, which is not in the logged list and so propagates.
                keyStore.containsAlias(account.id) -> keyStore.getEntry(account.id, null) as KeyStore.SecretKeyEntry?
                else -> return Optional.empty()
            }
        } catch (e: Exception) {
            when (e) {
                is KeyStoreException, is UnrecoverableEntryException, is NoSuchAlgorithmException,
                is CertificateException, is IOException ->
                    XLog.logErrorThrowable(TAG, String.format("unable to get secret key for account: %s", account.id), e)
                else -> throw e
            }
        }

        // ofNullable also covers the logged-failure path, where the entry stays null.
        return Optional.ofNullable(secretKeyEntry)
    }
}
