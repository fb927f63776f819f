/*
 * Gives SignplySDKLauncher one typed extension property per view id of layout
 * activity_signply_launcher. Launcher code can then use the id names directly. No view is stored
 * here; each getter runs its lookup again on every read. Because each property type is non-null, a
 * missing view fails the cast just as a view of another class does.
 */
package kotlinx.android.synthetic.main.activity_signply_launcher

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.shockwave.pdfium.pdfviewer.PDFView
import com.symedor.signplysdk.R
import com.symedor.signplysdk.activity.SignplySDKLauncher
import com.symedor.signplysdk.view.SignatureView

// View accessors of layout activity_signply_launcher, written by hand in place of those that the
// retired Kotlin Android Extensions plugin generated. Each looks its view up through the launcher's
// view cache.

val SignplySDKLauncher.pdfView: PDFView
    get() = findCachedViewById(R.id.pdfView) as PDFView
val SignplySDKLauncher.require_signature_view_layout: LinearLayout
    get() = findCachedViewById(R.id.require_signature_view_layout) as LinearLayout
/**
 * The layout must place a SignatureView under this id, because the launcher reads the pad's
 * bitmap, points and capture times through this property.
 */
val SignplySDKLauncher.require_signature_view: SignatureView
    get() = findCachedViewById(R.id.require_signature_view) as SignatureView
val SignplySDKLauncher.require_signature_progress_bar: ProgressBar
    get() = findCachedViewById(R.id.require_signature_progress_bar) as ProgressBar
val SignplySDKLauncher.require_signature_button_ok: ImageButton
    get() = findCachedViewById(R.id.require_signature_button_ok) as ImageButton
val SignplySDKLauncher.require_signature_button_reset: ImageButton
    get() = findCachedViewById(R.id.require_signature_button_reset) as ImageButton
val SignplySDKLauncher.close_require_signature_view: ImageButton
    get() = findCachedViewById(R.id.close_require_signature_view) as ImageButton
/**
 * The two floating buttons are FloatingActionButton instances from the Material library, not
 * ImageButton.
 */
val SignplySDKLauncher.require_signature_button: FloatingActionButton
    get() = findCachedViewById(R.id.require_signature_button) as FloatingActionButton
val SignplySDKLauncher.reject_document_button: FloatingActionButton
    get() = findCachedViewById(R.id.reject_document_button) as FloatingActionButton
/**
 * The created-signature widget is a FrameLayout that hosts the ImageButton, OK, close and resize
 * controls declared below.
 */
val SignplySDKLauncher.created_signature_widget_layout: FrameLayout
    get() = findCachedViewById(R.id.created_signature_widget_layout) as FrameLayout
/**
 * The signature image is shown in an ImageButton, so a tap on the image can be handled like a
 * button click.
 */
val SignplySDKLauncher.created_signature_widget_view: ImageButton
    get() = findCachedViewById(R.id.created_signature_widget_view) as ImageButton
val SignplySDKLauncher.created_signature_button_ok: ImageButton
    get() = findCachedViewById(R.id.created_signature_button_ok) as ImageButton
val SignplySDKLauncher.created_signature_button_close: ImageButton
    get() = findCachedViewById(R.id.created_signature_button_close) as ImageButton
val SignplySDKLauncher.created_signature_button_resize: ImageButton
    get() = findCachedViewById(R.id.created_signature_button_resize) as ImageButton
