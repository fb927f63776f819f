/*
 * Checks that both cache crypto helpers return null and leave no output when the engine refuses
 * its licence. Counting the engine's ESSAPI log lines shows that each call got that far.
 */
package com.symedor.signplysdk.crypto

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SIGNplySDKCryptoTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun engineLicenceRefusalGivesNullAndWritesNothing() {
        val key = "00112233445566778899AABBCCDDEEFF"
        // Encrypting a short Base64 text yields null, and no datos.enc is created in the cache.
        assertNull(SIGNplySDKCrypto.encryptB64ToFileOnCache(app, "SG9sYQ==", "datos.enc", key))
        assertFalse(File(app.cacheDir, "datos.enc").exists())

        // The input file exists, so decryption reaches the engine rather than failing on a missing
        // file.
        File(app.cacheDir, "cifrado.enc").writeText("QUJDRA==")
        assertNull(SIGNplySDKCrypto.decryptFileOnCacheToB64(app, "cifrado.enc", key))

        // Both calls reached the engine and ended at its licence activation.
        assertEquals(2, ShadowLog.getLogsForTag("ESSAPI").count { it.msg == "EXIT KO: Error al activar la licencia: -301" })
    }
}
