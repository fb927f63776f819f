package com.obrovio.track

import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebView
import org.apache.cordova.ExposedJsApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The app starts, registers the four plugins from config.xml, and answers a plugin action sent
 * through the JS bridge. build/start.sh runs this test with -Dstart.service, -Dstart.action and
 * -Dstart.args to send any action and print its reply.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startsRegistersThePluginsAndAnswersTheBridge() {
        val activity = TestDocs.startApp()
        val webView = activity.findViewById<WebView>(100)
        val pluginManager = TestDocs.cordovaWebView(activity).pluginManager
        for (name in listOf("PGSignPDFPlugin", "PGSIGNPlyPlugin", "PGUtilPlugin", "PGScannerPlugin")) {
            assertEquals("com.obrovio.track.plugin.$name", pluginManager.getPlugin(name).javaClass.name)
        }

        // As cordova.js does: gap_init gives the bridge secret, exec sends, retrieveJsMessages reads.
        val shadow = shadowOf(webView)
        val prompt = JsPromptResult(JsResult.ResultReceiver { })
        shadow.webChromeClient.onJsPrompt(webView, "https://localhost/", "", "gap_init:0", prompt)
        val secret = prompt.stringResult.toInt()
        val bridge = shadow.getJavascriptInterface("_cordovaNative") as ExposedJsApi
        val service = System.getProperty("start.service") ?: "PGScannerPlugin"
        val action = System.getProperty("start.action") ?: "StartScan"
        var reply = bridge.exec(secret, service, action, "${service}1", System.getProperty("start.args") ?: "[]") ?: ""
        for (i in 0 until 100) {
            if (reply.isNotEmpty()) break
            Thread.sleep(100)
            ShadowLooper.idleMainLooper()
            reply = bridge.retrieveJsMessages(secret, false) ?: ""
        }
        println("$service.$action reply: $reply")
        if (System.getProperty("start.service") == null) {
            assertTrue(reply, reply.contains("S01 ${service}1"))
        }
    }
}
