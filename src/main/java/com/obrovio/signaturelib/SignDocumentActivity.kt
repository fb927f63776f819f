/*
 * Shows a PDF, lets the user draw a signature in a separate painter screen, places the drawn image
 * on the page and writes a signed copy. onCreate reads the paths, size, placement and flags from
 * the intent extras and displays the input file. The sign button leads to createSignature, which
 * makes an empty temp file and starts the painter with request code 100. onActivityResult then
 * loads that image into pdfView, sizes and places it, and shows the save item. Saving goes through
 * saveDocument, which signs into the output path, deletes the temp image and redisplays the
 * output.
 */
package com.obrovio.signaturelib

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.obrovio.gui.painter.PainterActivity
import com.obrovio.signaturelib.pdf.PdfRendererView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader

import java.io.File
import java.io.IOException

import org.apache.commons.io.FileUtils

class SignDocumentActivity : AppCompatActivity() {

    /**
     * Assigned in onCreateOptionsMenu; onActivityResult and saveDocument use it, so the menu must
     * exist before a painter result or a save arrives.
     */
    private lateinit var saveMenuItem: MenuItem

    private var inputFilePath: String? = null
    private var outputFilePath: String? = null
    /**
     * Set by createSignature and read by onActivityResult, saveDocument and the discard action; it
     * is also kept in the saved instance state.
     */
    private var tmpSignatureImgPath: String? = null
    private lateinit var pdfView: PdfRendererView

    /**
     * Applied to pdfView only when both the width and the height are greater than zero.
     */
    private var signatureWidth: Float = 0f
    private var signatureHeight: Float = 0f
    /**
     * One of the nine placement constants below, defaulting to TOP_LEFT; used only when neither
     * xPos nor yPos is positive.
     */
    private var position: Int = 0
    private var allPages: Boolean = false
    /**
     * When true and a signature is already placed, a second press of the sign button asks what to
     * do with it first.
     */
    private var isMultiple: Boolean = false
    /**
     * Set only after a successful save; only then does the home button ask before leaving.
     */
    private var isSigned: Boolean = false
    private var isReadyToSign: Boolean = false

    /**
     * Each value names a row and a column; getXPositionByType reads the column and
     * getYPositionByType reads the row.
     */
    val BOTTOM_LEFT = 0
    val BOTTOM_CENTER = 1
    val BOTTOM_RIGHT = 2
    val TOP_LEFT = 3
    val TOP_CENTER = 4
    val TOP_RIGHT = 5
    val CENTER_LEFT = 6
    val CENTER = 7
    val CENTER_RIGHT = 8

    /**
     * Given in document units; getXPosition and getYPosition convert them to page units.
     */
    private var xPos = 0
    private var yPos = 0

    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_pdf)
        setTitle(R.string.sign_title)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        PDFBoxResourceLoader.init(this)

        val extras = intent.extras
        inputFilePath = intent.getStringExtra("input_filepath")
        // extras!! requires the launching intent to carry a bundle; a missing output_filepath
        // stays null until saveDocument dereferences it.
        outputFilePath = extras!!.getString("output_filepath")
        signatureWidth = extras.getFloat("signature_width", 0f)
        signatureHeight = extras.getFloat("signature_height", 0f)
        position = extras.getInt("position", TOP_LEFT)
        allPages = extras.getBoolean("all_pages", false)
        isMultiple = extras.getBoolean("multiple", false)
        xPos = extras.getInt("x", 0)
        yPos = extras.getInt("y", 0)

        // The painter may outlive this instance: its image path comes back with the saved state.
        tmpSignatureImgPath = savedInstanceState?.getString("tmp_signature_img_path")

        pdfView = findViewById(R.id.pdfView)

        findViewById<FloatingActionButton>(R.id.sign_button).setOnClickListener { view -> onSignButtonClick(view) }
        displayPdf(inputFilePath!!)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("tmp_signature_img_path", tmpSignatureImgPath)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.sign_pdf_menu, menu)

        saveMenuItem = menu.findItem(R.id.saveButton)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            // saveDocument rethrows any failure, so this branch sets RESULT_OK and finishes only
            // after a successful save; otherwise it shows a toast and stays open.
            R.id.saveButton -> try {
                saveDocument()
                setResult(Activity.RESULT_OK)
                finish()
            } catch (ex: Exception) {
                Toast.makeText(this, R.string.sign_error, Toast.LENGTH_SHORT).show()
            }

            android.R.id.home -> if (isSigned) {
                showDiscardDialog()
            } else {
                finish()
            }
        }

        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result of the painter started in callPainter
        if (requestCode == 100) {

            if (resultCode == Activity.RESULT_OK) {

                val bitmap = BitmapFactory.decodeFile(tmpSignatureImgPath)
                pdfView.setSignatureImage(bitmap)

                if (signatureWidth > 0 && signatureHeight > 0) {
                    pdfView.setSignatureSize(signatureWidth.toInt(), signatureHeight.toInt())
                }

                // Explicit coordinates win when either one is positive, so x 0 with y 50 still
                // takes this path.
                if (xPos > 0 || yPos > 0)
                    pdfView.setSignaturePosition(getXPosition(xPos), getYPosition(yPos))
                else
                    pdfView.setSignaturePosition(getXPositionByType(position), getYPositionByType(position))

                saveMenuItem.isVisible = true

                isReadyToSign = true

            } else {

                // Delete the temporary signature image
                val tmpFile = File(tmpSignatureImgPath)
                // A cancelled painter leaves the temp file created by createSignature, so it is
                // removed here.
                if (tmpFile.exists()) tmpFile.delete()
            }
        }
    }

    private fun displayPdf(filePath: String) {
        pdfView.initWithFile(File(filePath))
    }

    private fun onSignButtonClick(view: View) {
        if (isReadyToSign && isMultiple)
            showMultipleSignWarningDialog()
         else
            createSignature()
    }

    private fun createSignature() {

        try {
            // The file lives in cacheDir and is created empty; the painter receives its path and
            // writes the drawn image into it.
            tmpSignatureImgPath = File.createTempFile("signature", "", cacheDir).path
            callPainter(tmpSignatureImgPath!!)
        } catch (ex: IOException) {
            Toast.makeText(this, "Se ha producido un error, inténtelo de nuevo", Toast.LENGTH_SHORT).show()
        }
    }

    private fun callPainter(imagePath: String) {
        val intent = Intent(this, PainterActivity::class.java)
        intent.putExtra("ImagePath", imagePath)
        intent.putExtra("Signature", true)
        intent.putExtra("signatureTitle", getString(R.string.signature_title))
        intent.putExtra("strokeWidth", 20f)
        intent.putExtra("compressFormat", 1)
        // The request code 100 must match the check in onActivityResult.
        startActivityForResult(intent, 100)
    }

    /**
     * The progress dialog is dismissed in the finally block whether signing succeeds or throws,
     * and the exception is passed on to the caller.
     */
    private fun saveDocument() {

        try {
            showProgressDialog(this, "Firma de documento", "Guardando firma")

            signDocument(outputFilePath!!)

            FileUtils.deleteQuietly(File(tmpSignatureImgPath))

            // Redisplaying the output means any further signature in this session is placed on the
            // already signed document.
            displayPdf(outputFilePath!!)

            isSigned = true
            saveMenuItem.isVisible = true

        } catch (ex: Exception) {
            throw ex
        } finally {
            dismissProgressDialog()
        }
    }

    private fun signDocument(outputFilePath: String) {
        pdfView.sign(outputFilePath, allPages)
    }

    private fun getXPosition(x: Int): Int {
        // Scales document units to page units, for example x 100 with page width 600 and document
        // width 1200 gives 50.
        return (x * pdfView.pageWidth / pdfView.documentWidth).toInt()
    }

    /**
     * Scales y like getXPosition and then measures it from the bottom edge, for example y 100 with
     * page height 800 and document height 1600 gives 50, so the result is 750.
     */
    private fun getYPosition(y: Int): Int {
        val pageHeight = pdfView.pageHeight
        val heightXPos = (y * pageHeight / pdfView.documentHeight).toInt()
        return pageHeight - heightXPos
    }

    /**
     * For a page width of 600 and a signature width of 200, left gives 0, center gives 300 - 100 =
     * 200 and right gives 400. A value outside the nine constants gives 0.
     */
    private fun getXPositionByType(type: Int): Int {
        var xPosition = 0

        val documentWidth = pdfView.pageWidth
        val signatureWidth = pdfView.signatureWidth

        if (type == BOTTOM_LEFT || type == TOP_LEFT || type == CENTER_LEFT)
            xPosition = 0
        else if (type == BOTTOM_CENTER || type == TOP_CENTER || type == CENTER)
            xPosition = (documentWidth / 2) - (signatureWidth / 2)
        else if (type == BOTTOM_RIGHT || type == TOP_RIGHT || type == CENTER_RIGHT)
            xPosition = documentWidth - signatureWidth

        return xPosition
    }

    /**
     * Measured from the top, unlike getYPosition. For a page height of 800 and a signature height
     * of 100, top gives 0, center gives 350 and bottom gives 700.
     */
    private fun getYPositionByType(type: Int): Int {
        var yPosition = 0

        val documentHeight = pdfView.pageHeight
        val signatureHeight = pdfView.signatureHeight

        if (type == TOP_LEFT || type == TOP_CENTER || type == TOP_RIGHT)
            yPosition = 0
        else if (type == CENTER_LEFT || type == CENTER || type == CENTER_RIGHT)
            yPosition = (documentHeight / 2) - (signatureHeight / 2)
        else if (type == BOTTOM_LEFT || type == BOTTOM_CENTER || type == BOTTOM_RIGHT)
            yPosition = documentHeight - signatureHeight

        return yPosition
    }

    /**
     * Offers three choices: save the placed signature and sign again, discard its image and sign
     * again, or cancel.
     */
    private fun showMultipleSignWarningDialog() {
        AlertDialog.Builder(this)
                .setTitle("Firmar de nuevo")
                .setMessage("¿Guardar la firma y volver a firma?")
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    // Saves the current placement first, then starts another signature on top; a
                    // failed save is shown as from the menu and keeps the placed signature.
                    try {
                        saveDocument()
                        createSignature()
                    } catch (ex: Exception) {
                        Toast.makeText(this, R.string.sign_error, Toast.LENGTH_SHORT).show()
                    }
                }
                .setNeutralButton(R.string.discard) { _, _ ->
                    FileUtils.deleteQuietly(File(tmpSignatureImgPath))
                    // The previous temp image is deleted without saving, and the new signature
                    // gets a fresh temp file.
                    createSignature()
                }
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    /**
     * Reached only after a save, and confirming it finishes without setting a result.
     */
    private fun showDiscardDialog() {
        AlertDialog.Builder(this)
                .setTitle("Descartar cambios")
                .setMessage("¿Desea salir sin guardar la firma?")
                .setPositiveButton(android.R.string.ok) { _, _ -> finish() }
                .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    private fun showProgressDialog(context: Context, title: String, message: String) {
        // It cannot be cancelled, so it stays up until dismissProgressDialog runs.
        progressDialog = ProgressDialog(context)

        progressDialog!!.apply {
            setCancelable(false)
            setTitle(title)
            setMessage(message)
            show()
        }
    }

    private fun dismissProgressDialog() {
        // Does nothing when no dialog is showing, and clears the field so a later call won't
        // dismiss the same dialog twice.
        if (progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }
}
