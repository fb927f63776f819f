/*
 * Reacts to the sign button. It stops location updates and disables the button. It copies the
 * drawn signature into a preview bitmap with white made transparent, then resets the drawing view.
 * Then it branches on widget type: manual starts on-screen placement, while field, float and fixed
 * build a config or search text, show progress, and post a signing runnable to the main looper
 * after 50 ms.
 */
package app.launcher

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import app.ess.EssConfig
import com.symedor.signplysdk.R
import com.symedor.signplysdk.activity.SignplySDKLauncher
import com.symedor.signplysdk.model.SignplySDKWidgetType
import com.symedor.signplysdk.view.SignatureView

class SignWidgetClickListener internal constructor(private val launcher: SignplySDKLauncher) : View.OnClickListener {
    public override fun onClick(view: View) {
        // With no location manager, nothing is removed.
        launcher.locationManager?.removeUpdates(launcher.locationListener)
        launcher.setSignButtonState(false)
        val imageButton: ImageButton = launcher.findCachedViewById(R.id.created_signature_widget_view) as ImageButton
        val signatureView: SignatureView = launcher.findCachedViewById(R.id.require_signature_view) as SignatureView
        val oldBitmap: Bitmap = signatureView.getBitmap()
        val width: Int = oldBitmap.getWidth()
        val height: Int = oldBitmap.getHeight()
        // A new ARGB_8888 bitmap of the same size receives the edited copy, so it can store
        // transparency.
        val bmOut: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val pixelsPos: IntArray = IntArray(bmOut.getHeight() * bmOut.getWidth())
        // Reads every pixel row by row into one array with stride equal to width, so index i is
        // row i / width and column i % width.
        oldBitmap.getPixels(
            pixelsPos,
            0,
            bmOut.getWidth(),
            0,
            0,
            bmOut.getWidth(),
            bmOut.getHeight()
        )
        bmOut.setPixels(pixelsPos, 0, width, 0, 0, width, height)
        // White pixels of the drawn signature become transparent
        var i: Int = 0
        while (i < bmOut.getHeight() * bmOut.getWidth()) {
            if (pixelsPos[i] == Color.WHITE) {
                // Color.alpha(0) is 0, so the pixel becomes fully transparent. Only exact
                // Color.WHITE matches, so near-white pixels stay as they are.
                pixelsPos[i] = Color.alpha(0)
            }
            i++
        }
        // Writes the edited array back, and this second write is the one that carries the
        // transparency.
        bmOut.setPixels(
            pixelsPos,
            0,
            bmOut.getWidth(),
            0,
            0,
            bmOut.getWidth(),
            bmOut.getHeight()
        )
        imageButton.setImageBitmap(bmOut)
        // The drawing is cleared only after its bitmap was copied, so the preview keeps the
        // signature.
        signatureView.drawn = false
        signatureView.clearSignature()
        signatureView.timestampSignature = System.currentTimeMillis()
        when (SignplySDKLauncher.paramsOf(launcher).widget.widgetType) {
            SignplySDKWidgetType.manual -> {
                launcher.startWidgetPlacement()
                launcher.findCachedViewById(R.id.created_signature_widget_layout)
                    .setVisibility(View.VISIBLE)
            }
            SignplySDKWidgetType.field -> {
                val config: EssConfig = launcher.buildSignConfig()
                config.useFieldName = true
                config.signInField = true
                config.fieldName = launcher.signplySDKParams.widget.widgetFieldFieldname
                launcher.showProgress(launcher.getString(R.string.signply_sdk_signing))
                // Signing runs 50 ms later on the main looper, after this click handler has
                // returned and progress has been requested.
                Handler(Looper.getMainLooper()).postDelayed(
                    SignFieldRunnable(
                        launcher,
                        config
                    ), 50L
                )
            }
            SignplySDKWidgetType.float -> {
                val wantedPdfText: String? = launcher.signplySDKParams.widget.widgetFloatText
                // With no text configured, nothing is searched or signed and no progress is shown.
                if (wantedPdfText != null) {
                    launcher.showProgress(launcher.getString(R.string.signply_sdk_searching_text))
                    Handler(Looper.getMainLooper()).postDelayed(
                        FindTextAndSignRunnable(
                            wantedPdfText,
                            launcher
                        ), 50L
                    )
                }
            }
            SignplySDKWidgetType.fixed -> {
                val config: EssConfig = launcher.buildSignConfig()
                config.width = launcher.signplySDKParams.widget.widgetWidth
                config.height = launcher.signplySDKParams.widget.widgetHeight
                // A missing fixed X or Y is 0 and a missing page 1, the widget's defaults.
                config.x = launcher.signplySDKParams.widget.widgetFixedX
                config.y = launcher.signplySDKParams.widget.widgetFixedY
                // Width, height, x, y and page all come from parameters here, unlike float, which
                // derives x, y and page from the found text.
                config.page = launcher.signplySDKParams.widget.widgetFixedPage
                launcher.showProgress(launcher.getString(R.string.signply_sdk_signing))
                Handler(Looper.getMainLooper()).postDelayed(
                    SignPositionRunnable(
                        launcher,
                        config
                    ), 50L
                )
            }
        }
    }

}
