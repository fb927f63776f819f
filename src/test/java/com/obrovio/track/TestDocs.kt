package com.obrovio.track

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import org.robolectric.RuntimeEnvironment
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
}
