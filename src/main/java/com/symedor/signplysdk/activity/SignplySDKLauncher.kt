/*
 * Shows a PDF, captures a handwritten signature on a pad, optionally lets the user place a movable
 * signature widget, and builds the signing configuration from all of it. onCreate reads the
 * parameters from the intent, loads the document from one of three sources and sizes the pad.
 * Click listeners built with this activity then open the pad, confirm, reset or reject, and call
 * back into the companion helpers. buildSignConfig copies the document to a new file, points
 * signplySDKParams.uri at that copy and fills an EssConfig with the signature image, biometric
 * metadata and widget bounds. onSignResult returns the outcome with setResult. lastLocation, fed
 * by the location listener, and bottomMargin, set when the widget is positioned, are activity
 * state that buildSignConfig reads later.
 */
package com.symedor.signplysdk.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.TranslateAnimation
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import app.ess.Base64Util
import app.ess.EssConfig
import app.ess.EssResult
import app.launcher.CloseClickListener
import lib.sign.ui.launcher.DocumentLoadedListener
import app.launcher.LocationRationaleListener
import app.launcher.MaxTimeTask
import app.launcher.PageChangeListener
import app.launcher.PdfLoadErrorListener
import app.launcher.RejectDocumentListener
import app.launcher.ResetClickListener
import app.launcher.SignClickListener
import app.launcher.SignDefaultRunnable
import app.launcher.SignWidgetClickListener
import app.launcher.ShowControlsListener
import app.launcher.WidgetConfirmListener
import app.launcher.WidgetDragListener
import app.launcher.WidgetResizeListener
import app.pdf.PdfWidgetUtils
import lib.sign.ui.util.HexUtil
import lib.pdf.viewer.core.listener.PdfErrorListener
import lib.pdf.viewer.core.listener.PdfLoadedListener
import lib.pdf.viewer.core.listener.PdfPageChangeListener
import lib.pdf.viewer.core.source.ByteDocumentSource
import lib.pdf.viewer.core.source.UriDocumentSource

import com.symedor.signplysdk.R
import com.symedor.signplysdk.crypto.SIGNplySDKCrypto
import com.symedor.signplysdk.model.RectFPage
import com.symedor.signplysdk.model.SignplySDKParams
import com.symedor.signplysdk.model.SignplySDKWidgetCustomText
import com.symedor.signplysdk.model.SignplySDKWidgetType
import com.symedor.signplysdk.view.SignatureView
import com.google.android.gms.location.LocationServices
import com.shockwave.pdfium.PdfiumCore

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.activity_signply_launcher.*

class SignplySDKLauncher: AppCompatActivity() {

    // Set in onCreate only after the null check. buildSignConfig replaces its uri with the signed
    // copy, so documentTitle and onSignResult read the copy afterwards.
    lateinit var signplySDKParams: SignplySDKParams

    var touchX  = 0.0f
    var touchY  = 0.0f

    // A single dialog created in onCreate; showProgress and dismissProgress reuse this instance
    // instead of building new ones.
    lateinit var progressDialog: ProgressDialog

    // Written by positionCreatedSignature from the widget view's margin params, or 0 when they are
    // not margin params. Passed to computeWidgetBounds in buildSignConfig, and stays 0 if the
    // widget was never positioned.
    var bottomMargin = 0

    private val viewCache = HashMap<Int, View>()

    // The view lookup behind the layout's view accessors: each view is looked up once.
    fun findCachedViewById(id: Int): View = viewCache.getOrPut(id) { findViewById(id) }

    // Fetched in onCreate; every use goes through a null-safe call, so a missing service just
    // means no location updates.
    var locationManager: LocationManager? = null
    // Latest fix delivered by the network provider updates that startAutoOpenTasks requests.
    // buildSignConfig reads it once; while it is null the GPS fields are written as zeros.
    var lastLocation: Location? = null
    val locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            lastLocation = location
        }

        override fun onProviderDisabled(provider: String) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
    }

    // Forwards to the companion onMaxTimeReached, which closes and clears the pad when the capture
    // time runs out.
    val maxTimeListener =
            SignatureView.OnMaxTimeListener { view ->
                onMaxTimeReached(this)
            }

    // Progress is clamped to 0..100 before use. Bands: below 25 gray, 25-49 orange, 50-74 yellow,
    // 75 and above green. From 25 the OK button is enabled; only resetSignatureView disables it
    // again.
    val minPointsOKListener =
            SignatureView.OnMinPointsOKListener { view, progress ->
                var barNum = progress

                if (barNum < 0) {
                    barNum = 0
                }
                if (barNum > 100) {
                    barNum = 100
                }

                require_signature_progress_bar.progress = barNum
                // Example: progress 60 fails the < 25 and < 50 tests but passes < 75, so the bar
                // turns yellow; since 60 >= 25 the OK button is enabled below.
                if (barNum < 25) {
                    require_signature_progress_bar.progressDrawable = ResourcesCompat.getDrawable(resources, R.drawable.progressbar_gray, null)
                } else if (barNum < 50) {
                    require_signature_progress_bar.progressDrawable = ResourcesCompat.getDrawable(resources, R.drawable.progressbar_orange, null)
                } else if (barNum < 75) {
                    require_signature_progress_bar.progressDrawable = ResourcesCompat.getDrawable(resources, R.drawable.progressbar_yellow, null)
                } else {
                    require_signature_progress_bar.progressDrawable = ResourcesCompat.getDrawable(resources, R.drawable.progressbar_green, null)
                }
                if (barNum >= 25) {
                    setSignButtonState(true)
                }
            }

    // Returns the pad to an empty state. It disables OK, stops drawing, paints the bitmap white,
    // drops the captured points and reports progress 0 through the view's own progress listener.
    // Called by sizeSignatureView, onMaxTimeReached and prepareControls, so resizing the pad also
    // discards a drawn signature.
    fun resetSignatureView() {
        setSignButtonState(false)
        val view = require_signature_view

        view.isDrawing = false

        val bmp = view.signatureBitmap
        // The bitmap can be null, for example before the view has drawn; the null-safe call then
        // skips the erase.
        bmp?.eraseColor(Color.parseColor("#FFFFFF"))

        val points = view.points
        points?.clear()

        view.clearSignature()

        val progressListener = view.progressListener
        // Progress 0 falls in the lowest band, so the listener set in sizeSignatureView shows an
        // empty gray bar.
        progressListener?.onProgress(view, 0)
        view.invalidate()

        System.gc()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signply_launcher)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }

        // Without parameters nothing else can run. showLoadError sets result code 1 and finishes,
        // and the return keeps the lateinit fields below from ever being read.
        if (intent.getParcelableExtra<SignplySDKParams>("signplySDKParams") == null) {
            showLoadError()
            finish()
            return
        }

        LocationServices.getFusedLocationProviderClient(this)
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager?

        progressDialog = ProgressDialog(this, R.style.MyAlertDialogStyle)
        // The non-null assertion holds because the check above already returned when the extra was
        // missing.
        signplySDKParams = intent.getParcelableExtra("signplySDKParams")!!
        signplySDKParams.normalize()

        // loadDocument and sizeSignatureView both read the parameters, so they must follow the
        // assignment above. The pad's ratio comes from widgetManualRatio.
        loadDocument()
        sizeSignatureView()

        // With viewLastPage the sign button starts disabled and half transparent. The page-change
        // listener turns it back on when the last page is shown.
        if (signplySDKParams.extra.viewLastPage) {
            require_signature_button.isEnabled = false
            require_signature_button.alpha = 0.5f
        }

        require_signature_button.setOnClickListener(SignClickListener(this))
        reject_document_button.visibility = if (signplySDKParams.extra.showReject) View.VISIBLE else View.GONE
        reject_document_button.setOnClickListener(RejectDocumentListener(this))
        close_require_signature_view.setOnClickListener(CloseClickListener(this))
        require_signature_button_ok.setOnClickListener(SignWidgetClickListener(this))
        require_signature_button_reset.setOnClickListener(ResetClickListener(this))

        // Only the manual widget type gets confirm and close handlers and an initial widget size;
        // the other types never wire these buttons.
        if (signplySDKParams.widget.widgetType == SignplySDKWidgetType.manual) {
            created_signature_button_ok.setOnClickListener(WidgetConfirmListener(this))
            sizeCreatedSignatureWidget()
            created_signature_button_close.setOnClickListener(ShowControlsListener(this))
        }

        // Auto-open runs only when viewLastPage is off; otherwise the pad is opened from the sign
        // button.
        if (signplySDKParams.extra.autoOpen) {
            if (!signplySDKParams.extra.viewLastPage) {
                startAutoOpenTasks()
            }
        }
    }

    // The location updates that auto-open asked for end with the screen.
    override fun onDestroy() {
        locationManager?.removeUpdates(locationListener)
        super.onDestroy()
    }

    // The action bar's up arrow behaves exactly like the back button.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    // Preconditions: the pad holds a bitmap and points, and the widget layout exists for
    // computeWidgetBounds. Throws IOException when the chosen name resolves outside the target
    // folder or when copying fails. It has a side effect: signplySDKParams.uri then points at the
    // new copy.
    fun buildSignConfig(): EssConfig {
        val widgetXYP = PdfWidgetUtils.computeWidgetBounds(created_signature_widget_layout, pdfView,
                bottomMargin)
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null

        val docUri = signplySDKParams.uri
        val documentB64 = signplySDKParams.documentB64
        val signedFileName = signplySDKParams.saveDocumentSignedName
        val isPrivate = signplySDKParams.isPrivate

        // Private documents, and documents given only as base64, go to the internal files folder;
        // the rest go to the app's external files folder.
        var extDir = getExternalFilesDir(null)!!.absolutePath
        if (isPrivate == true || docUri == null) {
            extDir = filesDir.toString()
        }
        var signedFile = File(extDir + File.separator + signedFileName)

        // Pick a file name that does not exist yet: name(1).pdf, name(2).pdf, ...
        var copyCount = 1
        while (signedFile.exists()) {
            signedFile = File(
                    extDir + File.separator + signedFileName.replace(
                            ".pdf",
                            ""
                    ) + "(" + copyCount + ").pdf"
            )
            copyCount++
        }
        // Canonical paths resolve "..", so "../x.pdf" is rejected, while "sub/../a.pdf" resolves
        // to extDir/a.pdf and passes.
        if (!isInsideDir(File(extDir), signedFile)) {
            throw IOException("Invalid signed document name: $signedFileName")
        }

        // Base64 content wins when both sources are set. With neither, no file is written, yet uri
        // still points at the chosen name.
        if (documentB64 != null) {
            inputStream = ByteArrayInputStream(Base64.decode(documentB64, Base64.DEFAULT))
        } else if (docUri != null) {
            inputStream = contentResolver.openInputStream(docUri)
        }

        if (inputStream != null) {
            try {
                outputStream = FileOutputStream(signedFile)
                // Copies in 1 KB chunks. The finally block closes both streams even when a read or
                // write throws.
                val buffer = ByteArray(1024)
                var length: Int
                while (inputStream.read(buffer).also { length = it } != -1) {
                    outputStream.write(buffer, 0, length)
                }
            } finally {
                inputStream.close()
                outputStream?.close()
            }
        }

        // From here the digest in the software field and the result intent in onSignResult use
        // this copy.
        signplySDKParams.uri = Uri.fromFile(signedFile)

        val signConfig = EssConfig()
        signConfig.isFieldWidget = signplySDKParams.widget.widgetType ==  SignplySDKWidgetType.field
        signConfig.isFieldWidgetFallback = signplySDKParams.widget.widgetType ==  SignplySDKWidgetType.field
        signConfig.author = signplySDKParams.header.author
        signConfig.digestInfo = ""
        signConfig.encKeyB64 = signplySDKParams.certificate.encKeyB64
        signConfig.signCertP12B64 = signplySDKParams.certificate.signCertP12B64
        signConfig.signCertPassword = signplySDKParams.certificate.signCertPassword
        signConfig.showDate = false
        signConfig.contact = signplySDKParams.header.contact
        signConfig.appendSignature = true
        signConfig.fieldName = signplySDKParams.widget.widgetFieldFieldname
        signConfig.confB64 = "W0dlbmVyYWxdDQpDb21wcmltaXI9MA0KU3RyZWFtcz0xDQpJbmNsdWlyX0NhZGVuYT0xDQoNCltTZWxsb05UUF0NCkFjdGl2YWRvPTANClVSTD1ob3JhLnJvYS5lcw0KDQpbU2VsbG9UU1BdDQpBY3RpdmFkbz0xDQpGaXJtYXI9MA0KVVJMPWh0dHA6Ly90c2EuaXplbnBlLmNvbQ0KQWxnb3JpdG1vPTUNCkVycm9yPTENClVzZXJfVFNQPQ0KUHdfVFNQPQ0KDQpbT0NTUF0NCkFjdGl2YWRvPTENCkZpcm1hcj0wDQpVUkxfQXV0b21hdGljYT0xDQpVUkw9aHR0cDovL29jc3AuZmlybWFwcm9mZXNpb25hbC5jb20NClJ1dGFfY2E9DQpSdXRhX2Zpcm1hPQ0KTW9kbz0xDQpVc2VyX09DU1A9DQpQd19PQ1NQPQ0KDQpbQ2lmcmFkb10NCkFsZ29yaXRtbz0wDQpNZXRhZGF0b3M9MQ0KUGVybWlzb3M9MTExMTExMTENClZpc2libGU9MQ0KQWxtYWNlbj0xDQoNCltGaXJtYV0NClZpc2libGU9MQ0KQWxtYWNlbj0xDQpBbGdvcml0bW89Mw0KT2N1bHRvPTANCkltcHJpbWlyPTENClBBZEVTPTINCg0KW1dpZGdldF0NCkZvbmRvRXN0aXJhZG89MQ0KT2N1bHRvPTANCkltcHJpbWlyPTENClRpbWVTdGFtcD0xDQpOb0ludGVyYWN0dWFyPTANCk5vWm9vbT0wDQpCbG9xdWVhZG89MA0KTm9Sb3Rhcj0wDQpTb2xvTGVjdHVyYT0wDQpBdXRvVGFtPTANCkF1dG9Qb3M9MA0KUm90YXI9LTENCkZpcm1hQ0Zvcm1zPTANCkZpcm1hQ0NvbWVudD0wDQpBdXRvVGFtVGV4dG89MA0KQW5jaHVyYT0yMDANCkFsdHVyYT0yMDANCkl6cXVpZXJkYT0zMDANCkFycmliYT02MDANClRhbVRpdHVsbz0zDQpUYW1UaW1lU3RhbXA9Miw1DQpUYW1UaXR1bG9zPTMsNQ0KVGFtVGV4dG89Mg0KSW1hZ2VuVGlwbz0wDQpJbWFnZW5SdXRhPQ0KTG9jVGlwbz0wDQpMb2NWPTANCg=="
        val signatureBitmap = require_signature_view.bitmap
        val signatureBaos = ByteArrayOutputStream()
        // The pad bitmap is stored as a quality-100 JPEG. Base64.DEFAULT breaks the text into
        // 76-character lines.
        signatureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, signatureBaos)
        signConfig.signatureImageB64 = Base64.encodeToString(signatureBaos.toByteArray(), Base64.DEFAULT)

        signConfig.compactMode = false
        // The parameters carry the license as base64; it is decoded here into a String using the
        // platform's default charset.
        signConfig.license = signplySDKParams.licenseB64.run {
            String(Base64.decode(this, Base64.DEFAULT))
        }
        signConfig.location = signplySDKParams.header.location
        signConfig.invisible = false
        signConfig.contactPrefix = ""
        signConfig.ocspUrl = "http://ocsp.camerfirma.com"
        signConfig.ocspCertPath = ""
        signConfig.caCertPath = ""
        signConfig.filePath = signedFile.absolutePath
        signConfig.signatureProfile = ""
        signConfig.reason = signplySDKParams.header.reason


        val location = lastLocation
        val appVersion = packageManager.getPackageInfo(packageName, 0).versionName

        // Hashes the stream at uri with SHA-512 in 8 KB chunks and hex-encodes the result. It
        // returns an empty string when the stream is null or an IOException or
        // NoSuchAlgorithmException occurs.
        fun shaDigest(uri: Uri): String {
            var shaDigest = ""
            try {
                val SHA512 = "SHA-512"
                val digest = MessageDigest.getInstance(SHA512)

                val inputStream = contentResolver.openInputStream(uri)
                inputStream?.let { final ->
                    val bytes = ByteArray(8192)
                    var read: Int
                    while (final.read(bytes).also { read = it } != -1) {
                        digest.update(bytes, 0, read)
                    }
                    inputStream.close()
                    shaDigest = HexUtil.toHex(digest.digest())
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            return shaDigest
        }

        //Metadata biometric

        val biometric = StringBuilder(
                "MAX_X;MAX_Y;MAX_PRESS;LCD_WIDTH;LCD_HEIGHT;LX;RX;TY;BY;TIME_START;TIME_END;HARDWARE;SOFTWARE;EXTRA\n"
        )
        // After the header row comes one data row: the pad size appears as both maximum and screen
        // size, with pressure scale 512 and bounds 0..width, 0..height. An 800x400 pad gives
        // "800;400;512;800;400;0;800;0;400;", followed by the times and the three base64 fields.
        val width: Int = require_signature_view.getWidthSV()
        val height: Int = require_signature_view.getHeightSV()

        // Capture start and end in epoch milliseconds; the start is also the zero point for every
        // sample's TIME column below.
        val sigStart: Long = require_signature_view.getStartCapture()
        val sigEnd: Long = require_signature_view.getEndCapture()
        val gpsLong : Double
        val gpsLat : Double
        val gpsAlt : Double
        val gpsAcc : Float
        val gpsTimeFix : Long

        // Without a fix, all five GPS values are zero, so the extra field still has five entries.
        if (location != null) {
            gpsLong = location.longitude
            gpsLat = location.latitude
            gpsAlt = location.altitude
            gpsAcc = location.accuracy
            gpsTimeFix = location.time
        } else {
            gpsLong = 0.0
            gpsLat = 0.0
            gpsAlt = 0.0
            gpsAcc = 0.0F
            gpsTimeFix = 0L
        }
        // Day/month/year, then "@" and 24-hour time; Locale.US fixes the digits and separators
        // regardless of device language.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy@HH:mm:ss", Locale.US)
        val hardware = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.PRODUCT + "|" + Build.ID
        // The digest is computed from the copy made above, before signing, because uri was
        // reassigned at that step.
        val software = "SIGNply 3.0|$appVersion|SHA2-512 PDF: ${shaDigest(signplySDKParams.uri!!)}"
        val extra = "<GPS>$gpsLong;$gpsLat;$gpsAlt;$gpsAcc;$gpsTimeFix</GPS>"

        biometric
                .append("$width;$height;512;$width;$height;0;$width;0;$height;")
                .append(dateFormat.format(Date(sigStart)))
                .append(";")
                .append(dateFormat.format(Date(sigEnd)))
                .append(";")
                .append(Base64Util.encodeBase64(hardware))
                .append(";")
                .append(Base64Util.encodeBase64(software))
                .append(";")
                .append(Base64Util.encodeBase64(extra))
                .append("\nX;Y;PRESS;SW;TIME\n")

        // One row per captured point. x and y are truncated to integers, pressure is multiplied by
        // 512 and truncated, SW is always 1, and TIME is relative to sigStart. A point with
        // pressure 0.5 taken 1200 ms after the start gives "...;256;1;1200".
        require_signature_view.getPoints().forEach {
            biometric
                    .append(it.x.toInt())
                    .append(";")
                    .append(it.y.toInt())
                    .append(";")
                    .append((it.pressure * 512).toInt())
                    .append(";1;")
                    .append(it.timestamp-sigStart)
                    .append("\n")
        }

        // The whole table is base64 encoded again. Its hardware, software and extra fields are
        // already base64, so their content cannot add stray semicolons or line breaks.
        signConfig.biometricData = Base64Util.encodeBase64(biometric.toString())

        //Metadata biometric end

        signConfig.customTextXml = if (!signplySDKParams.widget.widgetCustomText.isNullOrEmpty())
            // Folds the entries onto an XML declaration, adding one Line element per entry with
            // its text HTML-escaped. An entry with size 10 and text "A&B" adds "<Line
            // Size='10'>A&amp;B</Line>". When the list is null or empty, a single space is sent
            // instead.
            signplySDKParams.widget.widgetCustomText.orEmpty().fold("<?xml version='1.0' encoding='ISO-8859-1'?>") {
                xml: String, widgetText: SignplySDKWidgetCustomText ->
                "$xml<Line Size='${widgetText.fontSize}'>${TextUtils.htmlEncode(widgetText.text)}</Line>"
            }
        else " "

        signConfig.appearanceType = 2
        signConfig.rotation = 0
        signConfig.embedFonts = true

        signConfig.tspActivate = signplySDKParams.tsp.tspActivate ?: false
        signConfig.tspPassword = signplySDKParams.tsp.tspPasswordB64
        signConfig.tspUrl = signplySDKParams.tsp.tspURL
        signConfig.tspUser = signplySDKParams.tsp.tspUser
        signConfig.embedTsaCert = false

        // The box is enlarged by 5% and rounded: a 200 x 80 bounds becomes 210 x 84.
        signConfig.widgetWidth = (widgetXYP.width * 1.05).roundToInt()
        signConfig.widgetHeight = (widgetXYP.height * 1.05).roundToInt()
        // The box's page is zero-based; the config takes it one-based, so page 0 is sent as 1.
        signConfig.page = widgetXYP.page+1
        signConfig.posX = widgetXYP.x
        signConfig.posY = widgetXYP.y

        return  signConfig
    }

    // Appending the separator keeps a sibling such as ".../files2" from matching a base of
    // ".../files". Canonical paths also resolve ".." and symbolic links before the comparison.
    private fun isInsideDir(baseDir: File, file: File): Boolean {
        val basePath = baseDir.canonicalPath
        val filePath = file.canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return filePath.startsWith(prefix)
    }

    // The title comes from the first available source, in order: displayName; the provider's
    // DISPLAY_NAME for content URIs; the last path segment for file URIs; and finally
    // saveDocumentSignedName.
    fun documentTitle(): String {
        if (signplySDKParams.extra.displayName.isNotEmpty()) {
            return signplySDKParams.extra.displayName
        }
        val uri = signplySDKParams.uri
        if (uri != null) {
            if (uri.toString().startsWith("content://")) {
                var cursor: Cursor? = null
                try {
                    // Only the first row's display name is used. The finally block closes the
                    // cursor even on the early return.
                    cursor = contentResolver.query(uri, null, null, null, null)
                    if (cursor != null && cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    }
                } finally {
                    cursor?.close()
                }
            } else if (uri.toString().startsWith("file://")) {
                return File(uri.toString()).name
            }
        }
        return signplySDKParams.saveDocumentSignedName
    }

    // The height is 40 dp times 1.25, so 50 dp; the width is that times widgetManualRatio. A ratio
    // of 3 gives 150 x 50 dp, converted to pixels.
    fun sizeCreatedSignatureWidget() {
        val initialMinSize = PdfWidgetUtils.dpToPixels(this, 40f)

        val extraLittler = 1.25
        val sizeWidth = initialMinSize * signplySDKParams.widget.widgetManualRatio * extraLittler
        val sizeHeight = PdfWidgetUtils.dpToPixels(this, 40f) * extraLittler

        val params = created_signature_widget_view.layoutParams
        params.width = sizeWidth.roundToInt()
        params.height = sizeHeight.roundToInt()

        created_signature_widget_view.layoutParams = params
    }

    // Clears the pad, then fits it to half the screen height at the widget ratio, shrinking it
    // when it would be wider than the screen minus 16 dp. On a 1080x2000 screen where 16 dp is 48
    // px, ratio 2 gives 2000 > 1032, so the scale is 0.516 and the pad becomes 1032 x 516. It also
    // registers the listeners and pen settings, and runs on create and on configuration change.
    fun sizeSignatureView() {
        resetSignatureView()

        val res = resources
        val dm = res.displayMetrics
        val maxWidth = dm.widthPixels - PdfWidgetUtils.dpToPixels(this, 16f)

        val maxHeight = (dm.heightPixels * 0.5)

        var sizeWidth = (maxHeight * signplySDKParams.widget.widgetManualRatio).toFloat()
        var sizeHeight = maxHeight

        if (sizeWidth > maxWidth) {
            val scaleFactor = (maxWidth / sizeWidth)
            sizeWidth *= scaleFactor
            sizeHeight *= scaleFactor
        }

        val params = require_signature_view.layoutParams
        params.height = sizeHeight.roundToInt()
        params.width = sizeWidth.roundToInt()

        require_signature_view.layoutParams = params
        require_signature_view.setOnMinPointsOKListener(minPointsOKListener)
        require_signature_view.setOnMaxTimeListener(maxTimeListener)
        require_signature_view.setHexPenColor(this.signplySDKParams.extra.signatureColorHex)
        require_signature_view.setPenWidth(this.signplySDKParams.extra.signatureThickness.toFloat())
        require_signature_view.setCaptureSignatureSeconds(this.signplySDKParams.extra.captureSignatureSeconds)
    }

    // defaultPage is zero-based. The encrypted path needs all four conditions. Otherwise the
    // document loads from the URI when one exists, then from base64, and shows a load error when
    // there is neither.
    fun loadDocument(defaultPage: Int = 0) {

        val pw = signplySDKParams.crypto.key
        val docUri = signplySDKParams.uri
        val cryptoPdfFile = signplySDKParams.crypto.fileNameOnCacheDir

        if (signplySDKParams.crypto.isEncrypted && docUri != null && pw != null && cryptoPdfFile.isNotBlank()) {
            // Overwrites documentB64 with the decrypted content. Because base64 wins in
            // buildSignConfig, the signed copy is made from these decrypted bytes rather than from
            // the URI.
            signplySDKParams.documentB64 = SIGNplySDKCrypto.decryptFileOnCacheToB64(this, cryptoPdfFile, pw)
            loadPdfFromBase64(defaultPage)
        } else if (docUri != null) {
            supportActionBar?.title = documentTitle()
            val configurator = pdfView.fromSource(UriDocumentSource(docUri))
            configurator.enableSwipe = true
            configurator.defaultPage = defaultPage
            configurator.spacing = 1
            configurator.onPageChangeListener = PageChangeListener(this)
            configurator.onLoadCompleteListener = DocumentLoadedListener(this)
            configurator.onErrorListener = PdfLoadErrorListener(this)
            configurator.load()
        } else if (signplySDKParams.documentB64 != null) {
            loadPdfFromBase64(defaultPage)
        } else {
            showLoadError()
        }
    }

    // Pages are scanned in order and the first match wins. Every native call holds the
    // PdfiumCore.lock. If a count call throws, its count stays -1 and the rect loop runs zero
    // times.
    fun findWordRect(word: String): RectFPage? {
        var found = false
        var lastWordPage = 0
        var lastWordRect = RectF()

        val pdfFile = pdfView.pdfFile
        val nbPages = pdfFile!!.pagesCount
        val pdfiumCore = pdfFile.pdfiumCore
        val document = pdfFile.pdfDocument
        for (p in 0 until nbPages) {
            if (found) break
            var current = ""
            synchronized(PdfiumCore.lock) {
                // Opens the page and loads its text page only when none is cached. The handle is
                // stored in textPages so the count calls below can read it, and it is closed again
                // at the end of this page's scan.
                val pagePointer = pdfiumCore.openPage(document, p)
                val textPagePointer = document.textPages.get(p)
                        ?: pdfiumCore.nativeLoadTextPage(document.docPtr, pagePointer).also {
                            document.textPages[p] = it
                        }
            }
            var countChars = -1
            synchronized(PdfiumCore.lock) {
                try {
                    countChars = pdfiumCore.nativeTextCountChars(document.textPages[p]!!)
                } catch (e: NullPointerException) {
                    Log.e("com.shockwave.pdfium.PdfiumCore", "mContext may be null")
                    e.printStackTrace()
                } catch (e: Exception) {
                    Log.e("com.shockwave.pdfium.PdfiumCore", "Exception throw from native")
                    e.printStackTrace()
                }
            }
            var countRects = -1
            synchronized(PdfiumCore.lock) {
                try {
                    countRects = pdfiumCore.nativeTextCountRects(document.textPages[p]!!, 0, countChars)
                } catch (e: NullPointerException) {
                    Log.e("com.shockwave.pdfium.PdfiumCore", "mContext may be null")
                    e.printStackTrace()
                } catch (e: Exception) {
                    Log.e("com.shockwave.pdfium.PdfiumCore", "Exception throw from native")
                    e.printStackTrace()
                }
            }
            // Each entry's text, up to 128 characters, is appended to the rolling buffer, so a
            // word split across two entries still matches.
            for (i in 0 until countRects) {
                val item = pdfFile.getCharRect(p, i)
                val textInRect = pdfFile.getTextInRect(p, item, 128)
                current += textInRect
                if (current.contains(word)) {
                    found = true
                    if (textInRect.contains(word)) {
                        // When the word lies wholly in this entry's text, left moves right by the
                        // word's index plus half its length, in average character widths. For
                        // "Sign here" 90 px wide (10 px per char) and word "here": (5 + 4/2) x 10
                        // = 70 px.
                        item.left += ((textInRect.indexOf(word) + word.length / 2) * (item.width() / textInRect.length))
                    } else {
                        item.left -= ((current.indexOf(word) + word.length / 2) * (item.width() / textInRect.length))
                    }
                    lastWordRect = item
                    lastWordPage = p
                    break
                }
                // Keep only the tail that could still start a match
                if (current.length >= word.length) {
                    current = current.removeRange(0, current.length - word.length)
                }
            }

            synchronized(PdfiumCore.lock) {
                val textPagePointer = document.textPages.get(p)
                if (textPagePointer != null) {
                    pdfiumCore.nativeCloseTextPage(textPagePointer)
                    document.textPages.remove(p)
                }
            }

        }
        // Returns null when no page contains the word. Otherwise it returns the last matching rect
        // with its zero-based page.
        return if (!found) null else {
            RectFPage(lastWordRect, lastWordPage)
        }
    }

    // Decodes documentB64 and loads it with the same swipe, page and spacing settings as the URI
    // path, but with inline listeners. A load error finishes the screen through showLoadError.
    fun loadPdfFromBase64(defaultPage: Int) {
        supportActionBar?.title = documentTitle()
        val configurator = pdfView.fromSource(ByteDocumentSource(Base64.decode(signplySDKParams.documentB64, Base64.DEFAULT)))
        configurator.enableSwipe = true
        configurator.defaultPage = defaultPage
        configurator.spacing = 1
        configurator.onPageChangeListener = object: PdfPageChangeListener {
            override fun onPageChanged(page: Int, pageCount: Int) {
                // The subtitle is one-based. For example, with five pages, index 4 shows as page 5
                // of 5, which also satisfies the last-page check below.
                val actualPage = page + 1
                supportActionBar?.let {
                    it.subtitle = String.format(
                            getString(R.string.signply_sdk_page_count),
                            actualPage,
                            pageCount
                    )
                }
                if (signplySDKParams.extra.viewLastPage && actualPage == pageCount) {
                    require_signature_button.isEnabled = true
                    require_signature_button.alpha = 1f
                }
            }
        }
        configurator.onLoadCompleteListener = object: PdfLoadedListener {
            override fun onLoadComplete(nbPages: Int) {
                Log.i("LOADED", "PDF")
            }
        }
        configurator.onErrorListener = object: PdfErrorListener {
            override fun onError(error: Throwable?) {
                showLoadError()
            }
        }
        configurator.load()
    }

    // True makes OK clickable with the active icon and background; false swaps in the disabled
    // icon and background and makes it unclickable.
    fun setSignButtonState(state: Boolean) {
        if (state) {
            require_signature_button_ok.isEnabled = true
            require_signature_button_ok.setImageResource(R.drawable.icon_ok_signed)
            require_signature_button_ok.background = ResourcesCompat.getDrawable(resources, R.drawable.background_round_view_sign_button, null)
            require_signature_button_ok.isClickable = true
        } else {
            require_signature_button_ok.setImageResource(R.drawable.icon_ok_disabled_signed)
            require_signature_button_ok.background = ResourcesCompat.getDrawable(resources, R.drawable.background_round_view_sign_button_disabled, null)
            require_signature_button_ok.isClickable = false
        }
    }

    // Uses result code 1 with an "error" extra, the same shape onSignResult returns for a failed
    // signing.
    fun showLoadError() {
        Toast.makeText(this, getString(R.string.could_not_load_document), Toast.LENGTH_LONG).show()
        val resultIntent = Intent().putExtra(
                "error",
                getString(R.string.could_not_load_document)
        )
        setResult(1, resultIntent)
        finish()
    }

    // Slides the pad layout by its own current height: opening moves it from height to 0, closing
    // from 0 to height. fillAfter keeps the end position. While it is open, the PDF is dimmed to
    // half alpha and disabled, and the pad is brought in front of it.
    fun animateSignatureView(shouldOpen: Boolean) {
        val y1: Float
        val y2: Float
        if (shouldOpen) {
            y1 = require_signature_view_layout.height.toFloat()
            y2 = 0F
        } else {
            y1 = 0F
            y2 = require_signature_view_layout.height.toFloat()
        }
        val animation = TranslateAnimation(0F, 0F, y1, y2)
        animation.duration = 250L
        animation.fillAfter = true
        require_signature_view_layout.startAnimation(animation)
        pdfView.alpha = if (shouldOpen) {
            require_signature_view_layout.bringToFront()
            pdfView.isEnabled = false
            0.5F
        } else {
            pdfView.bringToFront()
            pdfView.isEnabled = true
            1F
        }
    }

    fun dismissProgress() {
        if (progressDialog.isShowing) {
            progressDialog.cancel()
        }
    }

    // Cancels any visible dialog before retitling, so a second call replaces the message instead
    // of stacking dialogs.
    fun showProgress(message: String) {
        if (progressDialog.isShowing) {
            progressDialog.cancel()
        }
        progressDialog.setTitle(message)
        progressDialog.show()
    }

    // The pad opens after 250 ms and location is requested after 500 ms, both on the main thread.
    // The sign and reject buttons are hidden straight away.
    fun startAutoOpenTasks() {
        Handler(Looper.getMainLooper()).postDelayed({
            animateSignatureView(true)
        }, 250L)

        val hasLocationPermission = {
            ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }

        // When the platform asks for an explanation, a dialog is shown and its OK goes to
        // LocationRationaleListener; otherwise the permission is requested directly with code 200.
        // Below API 23 this lambda does nothing.
        val requestLocationPermission = {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    val builder = AlertDialog.Builder(this)
                    builder.setIcon(android.R.drawable.ic_menu_mylocation)
                    builder.setTitle(getString(R.string.signply_sdk_location_need))
                    builder.setMessage(getString(R.string.location_need_message))
                    builder.setPositiveButton(android.R.string.ok, LocationRationaleListener(this))
                    builder.show()
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                            arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                            200
                    )
                }
            }
        }

        val getLocation = {
            if (hasLocationPermission()) {
                try {
                    if (hasLocationPermission()) {
                        // Uses the network provider with no minimum time or distance, so every
                        // update reaches locationListener. Any exception is printed and ignored.
                        locationManager?.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, locationListener)
                    }
                } catch(ex: Exception) {
                    ex.printStackTrace()
                }
            } else {
                requestLocationPermission()
            }
        }

        Handler(Looper.getMainLooper()).postDelayed({
            getLocation()
        }, 500L)

        require_signature_button.hide()
        reject_document_button.hide()
    }

    // Manual widget: the pad closes and the widget goes on the PDF, centred and editable.
    fun startWidgetPlacement() {
        animateSignatureView(false)
        setWidgetEditable(true)
    }

    // On: centres the widget and sets its drag and resize listeners once the PDF view is laid out.
    fun setWidgetEditable(editable: Boolean) {
        if (editable) {
            positionCreatedSignature()
        } else {
            created_signature_widget_view.setOnTouchListener(null)
            created_signature_button_resize.setOnTouchListener(null)
        }
    }

    // Once the widget is dismissed the pad is ready for a new signature.
    fun prepareControls() {
        resetSignatureView()
    }

    // Static entry points that the click listener and runnable classes call with this activity.
    companion object {
        const val DEFAULT_FLAGS = 0

        @JvmStatic
        fun paramsOf(signplySDKLauncher: SignplySDKLauncher): SignplySDKParams {
            return signplySDKLauncher.signplySDKParams
        }
        @JvmStatic
        fun onSignResult(signplySDKLauncher: SignplySDKLauncher, result: EssResult, signConfigFile: EssConfig) {
            if (result.status == 0) {
                signplySDKLauncher.dismissProgress()

                val intent = Intent().apply {
                    this.data = paramsOf(signplySDKLauncher).uri
                }
                signplySDKLauncher.setResult(Activity.RESULT_OK, intent)
                signplySDKLauncher.finish()
            } else {
                File(signConfigFile.filePath).delete()

                signplySDKLauncher.dismissProgress()

                val intent = Intent().apply {
                    this.putExtra("error", result.message)
                }
                signplySDKLauncher.setResult(1, intent)
                signplySDKLauncher.finish()
            }
        }
        @JvmStatic
        fun onMaxTimeReached(signplySDKLauncher: SignplySDKLauncher) {
            // MaxTimeTask is posted with the same 250 ms as the closing slide, while the pad is
            // closed and cleared immediately.
            Handler(Looper.getMainLooper()).postDelayed(MaxTimeTask(signplySDKLauncher), 250L)
            signplySDKLauncher.animateSignatureView(false)
            signplySDKLauncher.resetSignatureView()
        }
        @JvmStatic
        fun onSigningStarted(signplySDKLauncher: SignplySDKLauncher) {
            // The 50 ms delay hands control back to the main looper first, so the dialog can
            // appear before SignDefaultRunnable runs on the main thread.
            signplySDKLauncher.showProgress(signplySDKLauncher.getString(R.string.signply_sdk_signing))
            Handler(Looper.getMainLooper()).postDelayed(SignDefaultRunnable(signplySDKLauncher), 50L)
        }
    }

    // Runs only for changes the activity handles itself. Re-centring waits for the next layout,
    // and sizeSignatureView also clears any signature drawn on the pad.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT -> {
                positionCreatedSignature()
            }
        }
        sizeSignatureView()
    }

    fun positionCreatedSignature() {
        pdfView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{

            override fun onGlobalLayout() {
                // The listener removes itself, so each positionCreatedSignature call acts on
                // exactly one layout pass.
                pdfView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // Integer centring: a 1000 px wide PDF view and a 300 px widget give x = 500 - 150
                // = 350.
                created_signature_widget_layout.x = (pdfView.measuredWidth / 2 - created_signature_widget_layout.width / 2).toFloat()
                created_signature_widget_layout.y = (pdfView.measuredHeight / 2 - created_signature_widget_layout.height / 2).toFloat()

                val maxWidth = pdfView.measuredWidth - 50
                val maxHeight = pdfView.measuredHeight - 50
                val sizeWidth = created_signature_widget_layout.measuredWidth
                val sizeHeight = created_signature_widget_layout.measuredHeight
                // Example: a 1000px PDF view with ratio 2 shrinks the widget to 950 x 475: the
                // height follows maxWidth, keeping the ratio.
                if (sizeWidth > maxWidth || sizeHeight > maxHeight) {
                    created_signature_widget_view.layoutParams.width = maxWidth
                    created_signature_widget_view.layoutParams.height = (maxWidth / paramsOf(this@SignplySDKLauncher).widget.widgetManualRatio).roundToInt()
                    created_signature_widget_view.requestLayout()
                }

                val parentWidth = pdfView.measuredWidth
                val parentHeight = pdfView.measuredHeight

                val marginParams = created_signature_widget_view.layoutParams as? ViewGroup.MarginLayoutParams
                bottomMargin = marginParams?.bottomMargin ?: 0

                // Dragging and resizing are both bounded by the PDF view's measured size taken on
                // this layout pass.
                created_signature_widget_view.setOnTouchListener(WidgetDragListener(this@SignplySDKLauncher, parentWidth, parentHeight))

                val maxParentWidth = pdfView.measuredWidth
                val maxParentHeight = pdfView.measuredHeight
                created_signature_button_resize.setOnTouchListener(WidgetResizeListener(this@SignplySDKLauncher, maxParentWidth, maxParentHeight))
            }
        })
    }
}
