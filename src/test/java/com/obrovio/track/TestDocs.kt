package com.obrovio.track

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.CordovaWebView
import org.apache.cordova.CordovaWebViewEngine
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Test documents and gestures shared by the tests. */
object TestDocs {

    /** A PDF of the given pages (A4 unless a size is given); text, when given, stands on the last page at (x, y) points. */
    fun pdf(name: String, pages: Int = 2, text: String? = null, x: Float = 100f, y: Float = 200f,
            size: PDRectangle = PDRectangle.A4): File {
        val app = RuntimeEnvironment.getApplication()
        PDFBoxResourceLoader.init(app)
        val file = File(app.filesDir, name)
        PDDocument().use { document ->
            repeat(pages) { index ->
                val page = PDPage(size)
                document.addPage(page)
                if (text != null && index == pages - 1) {
                    PDPageContentStream(document, page).use {
                        it.beginText()
                        it.setFont(PDType1Font.HELVETICA, 12f)
                        it.newLineAtOffset(x, y)
                        it.showText(text)
                        it.endText()
                    }
                }
            }
            document.save(file)
        }
        return file
    }

    /** A finger stroke across the view: down, moves, up. */
    fun draw(view: View, points: Int = 40) {
        val time = SystemClock.uptimeMillis()
        val w = view.width.toFloat()
        val h = view.height.toFloat()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, w * 0.1f, h * 0.5f, 0))
        for (i in 1..points) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE,
                w * (0.1f + 0.8f * i / points), h * (0.3f + 0.4f * (i % 2)), 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + points * 10 + 10, MotionEvent.ACTION_UP, w * 0.9f, h * 0.5f, 0))
    }

    /**
     * Starts the app as the launcher does. No page loads under Robolectric, so the load is ended here;
     * otherwise Cordova's 20 s load timeout shows its error dialog in whichever test runs then.
     */
    fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .also { cordovaWebView(it).stopLoading() }

    fun cordovaWebView(activity: MainActivity): CordovaWebView =
        (activity.findViewById<WebView>(100) as CordovaWebViewEngine.EngineView).cordovaWebView

    /** The plugin as the JS bridge reaches it: through the web view's plugin manager. */
    inline fun <reified T : CordovaPlugin> plugin(activity: MainActivity, service: String): T =
        cordovaWebView(activity).pluginManager.getPlugin(service) as T

    /** Polls (idling the main looper) until get gives a value. */
    fun <T> waitFor(timeoutMs: Long = 15000, get: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            ShadowLooper.idleMainLooper()
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** A CallbackContext that keeps the plugin's reply. */
    class Reply(webView: CordovaWebView) : CallbackContext("Test1", webView) {
        @Volatile var result: PluginResult? = null
        override fun sendPluginResult(pluginResult: PluginResult) { result = pluginResult }
        fun await(): PluginResult = waitFor { result }
        /** The reply's JSON object, checking its status. */
        fun json(status: PluginResult.Status): JSONObject {
            val r = await()
            check(r.status == status.ordinal) { "status ${r.status}: ${r.message}" }
            return JSONObject(r.message)
        }
    }

    /** Sends an action as the bridge does; args are the JS arguments; the reply is awaited by the caller. */
    fun exec(activity: MainActivity, plugin: CordovaPlugin, action: String, vararg args: String): Reply {
        val reply = Reply(cordovaWebView(activity))
        check(plugin.execute(action, JSONArray(args.toList()), reply)) { "$action not handled" }
        return reply
    }
}
