package app.pdf

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager

import app.ess.IntBox

import com.shockwave.pdfium.pdfviewer.PDFView

object PdfWidgetUtils {

    /**
     * Truncates toward zero, e.g. 10dp at density 2.625 gives 26.25, stored as 26 px.
     */
    fun dpToPixelsInt(context: Context, dp: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
    }

    /**
     * Unrounded and derived from densityDpi, e.g. 40dp at 420 dpi gives 40 * 2.625 = 105 px.
     */
    fun dpToPixels(context: Context, dp: Float): Float {
        return dp * (context.resources.displayMetrics.densityDpi / 160f)
    }

    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flag 0 hides the keyboard however it was shown.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
    /**
     * Check whether the rendered widget is overlapping into two different pages (always happen when the widget is on
     * the border between two pages). If only one page is rendered then widget cannot overlap two pages simultaneously
     * @return test result
     */
    fun isWidgetOnPage(view: View, pdfView: PDFView, widgetMarginInt: Int): Boolean {
        // The margin is removed on both sides so only the inner box is tested, shifted by the
        // view's current Y offset.
        val fileInfo = pdfView.pdfFile
        val widgetMargin = widgetMarginInt.toFloat()
        val widgetHeight = view.height.toFloat() - widgetMargin * 2
        val dragOffsetYWidget = view.y + widgetMargin
        val topOfWidget = dragOffsetYWidget - pdfView.currentYOffset
        val bottomOfWidget = topOfWidget + widgetHeight
        return if (pdfView.pageCount == 1) {
            val pageIdx = fileInfo.findPageAtOffset(bottomOfWidget, pdfView.zoom) /* Where the widget bottom is in document */
            val pageSize = fileInfo.getScaledPageSize(pageIdx, pdfView.zoom) /* Resolution of the page * zoom */
            val realYSize = pageSize.height
            // nPages is how many whole page heights lie above the bottom edge; the remainder is
            // the bottom's offset inside its page. With page height 1000 and widget height 100, a
            // bottom at 1050 leaves 50 < 100, so false; a bottom at 950 gives true.
            val nPages = (bottomOfWidget / pageSize.height).toInt()
            val widgetBottomInPageIdx =
                (bottomOfWidget - nPages * pageSize.height).toInt() /* Where the widget bottom is in the page */

            if (bottomOfWidget > realYSize + widgetHeight) {
                /* Invalid case */
                false
            } else {
                !(widgetBottomInPageIdx < widgetHeight) /* Valid case - return test result */
            }
        } else {
            val topPageIdx = fileInfo.findPageAtOffset(topOfWidget, pdfView.zoom) /* Where the widget top is in document */
            val bottomPageIdx =
                fileInfo.findPageAtOffset(bottomOfWidget, pdfView.zoom) /* Where the widget bottom is in document */

            // A -1 from either lookup counts as off the document.
            if (bottomPageIdx != -1 && topPageIdx != -1) {
                bottomPageIdx == topPageIdx /* Valid case - return test result */
            } else {
                /* Invalid case */
                false
            }
        }
    }

    /**
     * Compute the real widget PDF rect from its viewbound
     * @return real widget PDF rect
     */
    fun computeWidgetBounds(view: View, pdfView: PDFView, widgetMarginInt: Int): IntBox {
        // Margins are stripped so the box covers only the widget's inner area.
        val fileInfo = pdfView.pdfFile
        val widgetWidth = view.width.toFloat() - widgetMarginInt * 2
        val widgetHeight = view.height.toFloat() - widgetMarginInt * 2

        // Unrotated pages pass 0; only rotation 2 passes 2 instead.
        val oriented = 0
        val dragOffsetYWidget = view.y + widgetMarginInt
        val oldTopOfWidget = dragOffsetYWidget - pdfView.currentYOffset
        val oldLeftOfWidget = view.x + widgetMarginInt - pdfView.currentXOffset
        val oldBottomOfWidget = oldTopOfWidget + widgetHeight
        val oldRightOfWidget = oldLeftOfWidget + widgetWidth
        // The page is chosen by the bottom edge, so a widget crossing pages is assigned to the
        // page holding its bottom.
        val pageIdx = fileInfo.getPageAtOffset(oldBottomOfWidget, pdfView.zoom) /* Get the page where widget is located */

        val pageSize = fileInfo.getScaledPageSize(pageIdx, pdfView.zoom) /* Resolution of the page * zoom */
        val sWidth = Math.round(fileInfo.getSecondaryPageOffset(pageIdx, pdfView.zoom))
        val sHeight = Math.round(fileInfo.getPageOffset(pageIdx, pdfView.zoom))
        val pageRotation = fileInfo.pdfiumCore.nativeGetPageRotation(
            fileInfo.pdfDocument.pages[pageIdx]
        )

        val pWidth = Math.round(pageSize.width) /* Get the width of the page */
        val pHeight = Math.round(pageSize.height) /* Get the height of the page */
        val dX = Math.round(oldLeftOfWidget) /* Get page X top left corner for widget  */
        val dY = Math.round(oldTopOfWidget) /* Get page Y top left corner for widget  */
        val dX2 = Math.round(oldRightOfWidget) /* Get page X bottom right corner for widget  */
        val dY2 = Math.round(oldBottomOfWidget) /* Get page Y bottom left corner for widget  */

        // Corners are paired crossed: the left edge with the bottom, the right edge with the top.
        var upLeft = fileInfo.mapDeviceCoordsToPage(pageIdx, sWidth, sHeight, pWidth, pHeight, oriented, dX, dY2)
        var bottomRight = fileInfo.mapDeviceCoordsToPage(
            pageIdx,
            sWidth,
            sHeight,
            pWidth,
            pHeight,
            oriented,
            dX2,
            dY
        )

        // Rotation 1 swaps axes and measures from the page height: with height 800, (100, 300)
        // becomes (300, 700). The swap reverses the x order, so the corners trade their new y.
        if (pageRotation == 1){
            val pageOffset = fileInfo.getPageSize(pageIdx)
            val upLeftX = upLeft.x
            upLeft.set(upLeft.y, pageOffset.height() - bottomRight.x)
            bottomRight.set(bottomRight.y, pageOffset.height() - upLeftX)
        }

        if (pageRotation == 2){
            upLeft = fileInfo.mapDeviceCoordsToPage(pageIdx, sWidth, sHeight, pWidth, pHeight, 2, dX, dY2)
            bottomRight = fileInfo.mapDeviceCoordsToPage(
                pageIdx,
                sWidth,
                sHeight,
                pWidth,
                pHeight,
                2,
                dX2,
                dY
            )
        }

        // Rotation 3 swaps axes and measures from the page width: with width 600, (100, 300)
        // becomes (300, 100). The swap reverses the y order, so the corners trade their new x.
        if (pageRotation == 3){
            val pageOffset = fileInfo.getPageSize(pageIdx)
            val upLeftY = upLeft.y
            upLeft.set(pageOffset.width() - bottomRight.y, upLeft.x)
            bottomRight.set(pageOffset.width() - upLeftY, bottomRight.x)
        }

        // Size is taken from the corners after any rotation, and the box carries the page index.
        val widthPDF = Math.round(bottomRight.x - upLeft.x)
        val heightPDF = Math.round(bottomRight.y - upLeft.y)
        return IntBox(
            Math.round(upLeft.x),
            Math.round(upLeft.y),
            widthPDF,
            heightPDF,
            pageIdx
        )
    }

    fun roundHalfUp(value: Float) = (value + 16384.5).toInt() - 16384

    fun max(a: Float, b: Float) = if (a < b) b else a

    fun min(a: Float, b: Float) = if (a > b) b else a

    /**
     * The offset makes truncation act as a floor for values above -16384, e.g. -1.5 becomes
     * 16382.5, then 16382, then -2.
     */
    fun floorToInt(value: Float) = (value + 16384.0).toInt() - 16384

}
