/*
 * Bridges a hardware barcode scanner's broadcasts to the web page of a Cordova app. JavaScript
 * calls StartScan and StopScan through execute. StartScan registers a BroadcastReceiver for the
 * scan action and sets a flag; each broadcast's "data" and "codeId" extras then become a
 * ScanResult, whose code letter is looked up in BARCODE_TYPES and fired as a "scanResult" document
 * event in the WebView. The flag lives in the companion object and drives the lifecycle: onPause
 * unregisters while it is set, onResume registers again, and two navigation messages unregister
 * and clear it. Other actions fall through to the base plugin.
 */
package com.obrovio.track.plugin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import org.apache.cordova.CallbackContext
import org.json.JSONArray

class PGScannerPlugin : com.obrovio.core.plugins.PGScannerPlugin() {

    private val TAG = "SCANRESULT"
    
    private val scanDataReceiver = object : BroadcastReceiver() {
        
        override fun onReceive(ctxt: Context?, intent: Intent?) {
            intent?.let {
                val scanData = it.getStringExtra("data")
                val typeId = it.getStringExtra("codeId")
                scanData?.let {
                    // An unknown or missing codeId gives a null type rather than failing; e.g. "j"
                    // maps to "Code 128".
                    val scanResultList = listOf(ScanResult(it, BARCODE_TYPES[typeId]))
                    // The payload has the form {scanData:[...]} built from the one-element list.
                    sendEventJs("scanResult", "{scanData:${getJsonArray(scanResultList)}}")
                }
            }
        }
    }

    override fun execute(action: String?, args: JSONArray?, callbackContext: CallbackContext?): Boolean {
        action?.let {
            Log.d("Plugin", it)
            // The callback is stored before dispatch, so actions passed on to super also replace
            // it.
            this.callbackContext = callbackContext
            when(it) {
                "StartScan" -> {
                    startScan(action, args, callbackContext)
                    return true
                }
                "StopScan" -> {
                    stopScan(action, args, callbackContext)
                    return true
                }
            }
        }
        return super.execute(action, args, callbackContext)
    }

    override fun onMessage(id: String?, data: Any?): Any? {
        // Only these two message ids end a scan session, and only while one is active; every
        // message still reaches super.
        if ((id == "backToPreviousPage" || id == "goToScreen") && isScannerInitialized){
            unregisterScanDataReceiver()
            isScannerInitialized = false
        }
        return super.onMessage(id, data)
    }

    override fun onPause(multitasking: Boolean) {
        super.onPause(multitasking)
        // The flag stays set on pause so that onResume registers the same receiver again.
        if (isScannerInitialized)
            unregisterScanDataReceiver()
    }

    override fun onResume(multitasking: Boolean) {
        super.onResume(multitasking)
        if (isScannerInitialized)
            registerScanDataReceiver()
    }

    data class ScanResult(val data: String, val type: String?)
    companion object {
        /**
         * Being in the companion object, the flag is shared by every instance of this plugin
         * class.
         */
        private var isScannerInitialized = false
    }
    /**
     * Keys are the single-character code identifiers sent in the "codeId" extra; any key not
     * listed looks up as null.
     */
    private val BARCODE_TYPES = hashMapOf(Pair("A","Australian Post"),
        Pair("B","British Post"), Pair("C","Canadian Post"), Pair("D","EAN-8"), Pair("E","UPC-E"),
        Pair("H","Chinese Sensible Code (Han Xin Code)"), Pair("J","Japanese Post"),
        Pair("K","KIX (Netherlands) Post"), Pair("L","Planet Code"), Pair("M","Intelligent Mail " +
                "Bar Code"), Pair("N","Postal-4i"), Pair("P","Postnet"), Pair("Q","China Post (Hong " +
                "Kong 2 of 5)"), Pair("R","MicroPDF417"), Pair("T","TCIF Linked code 39 (TLC39)"),
        Pair("V","Codablock A"), Pair("Y","NEC 2 of 5"), Pair("a","Codabar"), Pair("b","Code 39"),
        Pair("c","UPC-A"), Pair("d","EAN-13 / Bookland EAN"), Pair("e","Interleaved 2 of 5"),
        Pair("f","Straight 2 Of 5 IATA / Industrial"), Pair("g","MSI"), Pair("h","Code 11"),
        Pair("i","Code 93 and 93i"), Pair("j","Code 128"), Pair("l","Code 49"),
        Pair("m","Matrix 2 of 5"), Pair("q","Codablock F"), Pair("r","PDF417"),
        Pair("s","QR Code or Micro QR Code"), Pair("t","Telepen"), Pair("w","Data Matrix"),
        Pair("x","MaxiCode"), Pair("y","GS1 (Composite / DataBar / DataBar Omnidirectional)"),
        Pair("z","Aztec"), Pair("{","GS1 DataBar Limited"), Pair("|","GS1-128"),
        Pair("}","GS1 DataBar Expanded"), Pair("<","Code 32 Pharmaceutical (PARAF)"),
        Pair(",","InfoMail"), Pair("?","Korea Post"))

    private fun startScan(action: String?, args: JSONArray?, callbackContext: CallbackContext?) {
        registerScanDataReceiver()
        isScannerInitialized = true
        callbackContext?.success()
    }

    private fun stopScan(action: String?, args: JSONArray?, callbackContext: CallbackContext?) {
        // Leaving the page has already unregistered the receiver and cleared the flag.
        if (isScannerInitialized)
            unregisterScanDataReceiver()
        // The flag is cleared in every case so that a later onResume does not register the
        // receiver again.
        isScannerInitialized = false
        callbackContext?.success()
    }

    private fun registerScanDataReceiver() {
        // Register the receiver
        val filter = IntentFilter()
        filter.addAction("com.obrovio.SCAN")
        // Incoming intents that carry the default category still match, because every category on
        // a broadcast must also appear in the filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        activity.registerReceiver(scanDataReceiver, filter)
    }

    private fun unregisterScanDataReceiver() {
        activity.unregisterReceiver(scanDataReceiver)
    }

    private fun sendEventJs(event: String, json: String = "") {
        // The WebView is driven from the UI thread, whichever thread the event was raised on.
        activity.runOnUiThread {
            // Percent signs become %25 because loadUrl decodes percent escapes in a javascript:
            // URL, which turns them back into literal percent signs; e.g. "50%" reaches the page
            // as "50%".
            val script = "cordova.fireDocumentEvent('$event', $json)".replace("%", "%25")
            webView.loadUrl("javascript:$script");
        }
    }
}
