/*
 * Drives the scanner plugin end to end under Robolectric. Each test starts the scanner through the
 * plugin's Cordova action, imitates the hardware scanner with a broadcast, and reads the
 * JavaScript URL the web view was last asked to load. A delivered scan appears as a
 * fireDocumentEvent call that carries the data. A silenced scanner leaves the earlier URL in
 * place, so the tests check that the new data is absent rather than that nothing loaded. Pause,
 * resume, stop and the screen-leaving message are run in sequence because the started state
 * carries across these calls.
 */
package com.obrovio.track.plugin

import android.content.Intent
import android.webkit.WebView
import com.obrovio.track.MainActivity
import com.obrovio.track.TestDocs
import org.apache.cordova.PluginResult.Status
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PGScannerPluginTest {

    private val main: MainActivity = TestDocs.startApp()
    private val plugin = TestDocs.plugin<PGScannerPlugin>(main, "PGScannerPlugin")

    /**
     * Passes only when the awaited reply's status equals the ordinal of Status.OK.
     */
    private fun run(action: String) = assertEquals(Status.OK.ordinal, TestDocs.exec(main, plugin, action).await().status)

    /** The scanner reads a code; returns the URL last loaded into the web view. */
    private fun scan(data: String, codeId: String = "s"): String? {
        // The broadcast carries the default category, the raw data and a code id. Idling the main
        // looper lets the receiver run and the page load be recorded before the URL is read from
        // the web view with id 100.
        main.sendBroadcast(Intent("com.obrovio.SCAN").addCategory(Intent.CATEGORY_DEFAULT)
            .putExtra("data", data).putExtra("codeId", codeId))
        ShadowLooper.idleMainLooper()
        return shadowOf(main.findViewById<WebView>(100)).lastLoadedUrl
    }

    /**
     * runCatching keeps any exception from StopScan, called with a null callback, from failing
     * teardown.
     */
    @After
    fun stop() {
        // The started flag is shared by all plugin instances: leave it stopped.
        runCatching { plugin.execute("StopScan", JSONArray(), null) }
    }

    @Test
    fun scanBroadcastBecomesTheScanResultEvent() {
        run("StartScan")
        // The percent sign in 12%34 reaches the page encoded as %25, and the default code id "s"
        // is reported with the QR type name.
        assertEquals("javascript:cordova.fireDocumentEvent('scanResult', " +
            "{scanData:[{\"data\":\"12%2534\",\"type\":\"QR Code or Micro QR Code\"}]})", scan("12%34"))
    }

    @Test
    fun stopAndPauseSilenceTheScannerAndResumeRestartsIt() {
        run("StartScan")
        plugin.onPause(false)
        // The !! needs some URL to have been loaded earlier; a paused scanner must not load a new
        // one holding this data.
        assertFalse(scan("paused")!!.contains("paused"))
        plugin.onResume(false)
        // Code id "j" is reported as Code 128 once resume has restarted delivery.
        assertEquals(true, scan("resumed", "j")?.contains("{\"data\":\"resumed\",\"type\":\"Code 128\"}"))
        run("StopScan")
        assertFalse(scan("stopped")!!.contains("stopped"))
        // After StopScan, resume must not restart the scanner; the closing onPause keeps pause and
        // resume calls paired.
        plugin.onResume(false)
        assertFalse(scan("stopped2")!!.contains("stopped2"))
        plugin.onPause(false)
    }

    @Test
    fun leavingTheScreenSilencesTheScannerAndTheAppCanStillPause() {
        run("StartScan")
        TestDocs.cordovaWebView(main).pluginManager.postMessage("goToScreen", null)
        assertFalse(scan("left")!!.contains("left"))
        plugin.onPause(false)
        plugin.onResume(false)
        // Once the screen-leaving message has stopped delivery, a pause followed by a resume does
        // not bring it back.
        assertFalse(scan("back")!!.contains("back"))
        run("StopScan")
    }
}
