package com.obrovio.track

import android.os.Bundle
import org.apache.cordova.CordovaActivity

/**
 * The app's launcher: Cordova reads res/xml/config.xml, registers the plugins and loads the launch URL.
 */
class MainActivity : CordovaActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadUrl(launchUrl)
    }
}
