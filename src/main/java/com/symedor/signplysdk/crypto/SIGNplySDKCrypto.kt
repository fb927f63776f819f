package com.symedor.signplysdk.crypto

import app.ess.EssClient
import app.ess.LicenseCertificate

import android.content.Context

import java.io.File

/**
 * Wraps EssClient calls with the bundled license certificate. The last argument is true to encrypt
 * and false to decrypt.
 */
object SIGNplySDKCrypto {

    /*
    @return Boolean: success (status 0) or failure
    */
    private fun decrypt (context: Context, filePathIn: String, filePathOut: String, key: String): Boolean {
        var result = false
        try {
            val essResult = EssClient.cryptFile(
                context,
                LicenseCertificate.certificatePem,
                filePathIn,
                filePathOut,
                key,
                false
            )
            // Status 0 is the only success. Any other status, or a thrown exception, returns
            // false.
            if (essResult.status == 0) {
                result = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /*
    @return String?: decrypted String if success or null if failure
    */
    private fun decryptB64 (context: Context, b64In: String, key: String): String? {
        // Nothing is caught here, so exceptions reach the public callers, which catch them.
        val result = EssClient.cryptString(context, LicenseCertificate.certificatePem, b64In, key,false)
        if (result.status == 0) {
            // Empty output is treated as failure, just like a non-zero status.
            if (result.text.isNotEmpty()) {
                return result.text
            }
        }
        return null
    }

    /*
    @return Boolean: success (status 0) or failure
    */
    private fun encrypt (context: Context, filePathIn: String, filePathOut: String, key: String): Boolean {
        var result = false
        try {
            val essResult = EssClient.cryptFile(
                context,
                LicenseCertificate.certificatePem,
                filePathIn,
                filePathOut,
                key,
                true
            )
            if (essResult.status == 0) {
                result = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /*
    @return String?: encrypted String if success or null if failure
    */
    private fun encryptB64 (context: Context, strIn: String, key: String): String? {
        val result = EssClient.cryptString(context, LicenseCertificate.certificatePem, strIn, key, true)
        if (result.status == 0) {
            if (result.text.isNotEmpty()) {
                return result.text
            }
        }
        return null
    }

    /*
    @return String?: decrypted String if success or null if failure
    Decrypt the specified file in cache, using the specified key, and returns the decrypted contents
    */
    fun decryptFileOnCacheToB64 (context: Context, fileName: String, key: String): String? {
        var result: String? = null

        // fileName is resolved under the app cache dir. A missing file throws and is caught below,
        // giving null.
        val tempPathIn = context.cacheDir.absolutePath + File.separator + fileName

        try {

            // The whole file is read into memory as text and passed on as the base64 input.
            val b64String = File(tempPathIn).inputStream().bufferedReader().use { it.readText() }

            result = decryptB64(context, b64String, key)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /*
    @return String?: Path of encrypted file if success or null if failure
    Encrypt the base64 string into a file in cache, using the specified key, and returns the path
    */
    fun encryptB64ToFileOnCache (context: Context, b64In: String, fileName: String, key: String): String? {
        var result: String? = null

        val tempPathOut = context.cacheDir.absolutePath + File.separator + fileName

        try {
            val encrypted = encryptB64(context, b64In, key)

            if (encrypted != null) {
                // This writes only after encryption succeeds, and it overwrites any existing file
                // at that path.
                File(tempPathOut).outputStream().bufferedWriter().use {
                    it.write(encrypted)
                }
                // The path is returned only once the write has finished without an exception.
                result = tempPathOut
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }


}
