/*
 * Under Robolectric, checks the SIGNPly action of PGSIGNPlyPlugin, reached through the app's
 * plugin manager. A valid path starts an activity for result with the EXTERNAL_SIGNPLY action and
 * with the file Uri and a save folder as extras, and handing back RESULT_OK gives an OK reply.
 * Empty or missing arguments, and an outside app that is not installed, give ERROR replies that
 * carry a code and a message.
 */
package com.obrovio.track.plugin

import android.app.Activity
import android.net.Uri
import android.os.Environment
import com.obrovio.core.globals.Path
import com.obrovio.track.MainActivity
import com.obrovio.track.TestDocs
import org.apache.cordova.PluginResult.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PGSIGNPlyPluginTest {

    /**
     * JUnit creates a new instance per test method, so each test starts its own app and plugin.
     */
    private val main: MainActivity = TestDocs.startApp()
    private val plugin = TestDocs.plugin<PGSIGNPlyPlugin>(main, "PGSIGNPlyPlugin")

    /**
     * Sends SIGNPly, requires an ERROR status, and reduces the JSON reply to a pair of code and
     * message.
     */
    private fun reject(vararg args: String) = TestDocs.exec(main, plugin, "SIGNPly", *args).json(Status.ERROR).let {
        it.getInt("code") to it.getString("message")
    }

    @Test
    fun signplyHandsTheFileToTheOutsideAppAndReportsItsResult() {
        val pdf = TestDocs.pdf("contrato.pdf")
        val reply = TestDocs.exec(main, plugin, "SIGNPly", """{"path":"${pdf.path}"}""")
        val started = TestDocs.waitFor { shadowOf(main).nextStartedActivityForResult }.intent
        assertEquals("com.symedor.signply.EXTERNAL_SIGNPLY", started.action)
        assertEquals(Uri.fromFile(pdf).toString(), started.getStringExtra("uri"))
        // The temporary folder relative to external storage, with Windows separators.
        val tmp = File(Path.getTemporaryDir()).absolutePath
        val external = Environment.getExternalStorageDirectory().absolutePath
        assertEquals(tmp.removePrefix(external).replace('/', '\\'), started.getStringExtra("savePDF_dir"))
        // Pins the expected result: a temporary folder at Obrovio/tmp under external storage loses
        // the external prefix and gets backslashes.
        assertEquals("\\Obrovio\\tmp", started.getStringExtra("savePDF_dir"))

        // A RESULT_OK with no data is enough for the reply to report the result code and the
        // input's file name inside the temporary folder.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null)
        reply.json(Status.OK).apply {
            assertEquals(Activity.RESULT_OK, getInt("resultCode"))
            assertEquals(File(tmp, "contrato.pdf").path, getString("path"))
        }
    }

    @Test
    fun requestsWithoutAFileOrWithoutTheOutsideAppAreRejected() {
        // An empty path gives code 100, while no argument or a JSON null gives code 0.
        assertEquals(100 to "File not found", reject("""{"path":""}"""))
        assertEquals(0 to "Parámetros insuficientes", reject())
        assertEquals(0 to "Parámetros insuficientes", reject("null"))

        // The outside signing app is not installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val (code, message) = reject("""{"path":"/sdcard/a.pdf"}""")
        assertEquals(0, code)
        assertTrue(message.contains("com.symedor.signply.EXTERNAL_SIGNPLY"))
        // After the rejection, no activity for result is pending.
        assertNull(shadowOf(main).nextStartedActivityForResult)
    }
}
