// Stand-in for the PDF viewer library, implemented over PDFBox-Android; it does not draw pages.
package com.shockwave.pdfium.pdfviewer;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SizeF;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.TextPage;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

/**
 * A loaded file: page sizes, layout and text.
 * Layout is vertical, pages one under the other; each page is scaled to the view's width (or to
 * its own width in points while the view has no width), times zoom. The spacing between pages is
 * scaled by zoom and belongs to the page above it. Page indexes out of range are clamped.
 * Page and text rectangles are in PDF points, origin at the bottom left, top = the larger y.
 */
public class PdfFile {
    private final PdfDocument pdfDocument;
    private final PdfiumCore pdfiumCore;

    private final PDFView view;
    private final int spacing;
    private final float[] widths;
    private final float[] heights;

    PdfFile(PDFView view, PDDocument document, int spacing) {
        this.view = view;
        this.spacing = spacing;
        this.pdfDocument = new PdfDocument(document);
        this.pdfiumCore = new PdfiumCore();
        int n = document.getNumberOfPages();
        widths = new float[n];
        heights = new float[n];
        for (int p = 0; p < n; p++) {
            PDRectangle box = document.getPage(p).getMediaBox();
            widths[p] = box.getWidth();
            heights[p] = box.getHeight();
            pdfiumCore.openPage(pdfDocument, p);
        }
    }

    public int getPagesCount() {
        return widths.length;
    }

    public PdfiumCore getPdfiumCore() {
        return pdfiumCore;
    }

    public PdfDocument getPdfDocument() {
        return pdfDocument;
    }

    private int clamp(int page) {
        return Math.max(0, Math.min(page, widths.length - 1));
    }

    /** Scaled page size in px. */
    public SizeF getScaledPageSize(int page, float zoom) {
        int p = clamp(page);
        float width = view.getWidth() > 0 ? view.getWidth() : widths[p];
        return new SizeF(width * zoom, heights[p] * width / widths[p] * zoom);
    }

    /** The page's top offset in the document. */
    public float getPageOffset(int page, float zoom) {
        int p = clamp(page);
        float top = 0f;
        for (int k = 0; k < p; k++) {
            top += getScaledPageSize(k, zoom).getHeight() + spacing * zoom;
        }
        return top;
    }

    /** The page's left offset: pages narrower than the widest are centred. */
    public float getSecondaryPageOffset(int page, float zoom) {
        float max = 0f;
        for (int k = 0; k < widths.length; k++) {
            max = Math.max(max, getScaledPageSize(k, zoom).getWidth());
        }
        return (max - getScaledPageSize(page, zoom).getWidth()) / 2;
    }

    /** The page at document offset y, clamped into 0..n-1. */
    public int getPageAtOffset(float offset, float zoom) {
        float top = 0f;
        for (int p = 0; p < widths.length - 1; p++) {
            top += getScaledPageSize(p, zoom).getHeight() + spacing * zoom;
            if (offset < top) {
                return p;
            }
        }
        return widths.length - 1;
    }

    /** The page at document offset y, or -1 when the offset is off the document. */
    public int findPageAtOffset(float offset, float zoom) {
        int last = widths.length - 1;
        float end = getPageOffset(last, zoom) + getScaledPageSize(last, zoom).getHeight();
        if (offset < 0 || offset > end) {
            return -1;
        }
        return getPageAtOffset(offset, zoom);
    }

    /** The page box in points: RectF(0, 0, width, height) of the media box. */
    public RectF getPageSize(int page) {
        int p = clamp(page);
        return new RectF(0, 0, widths[p], heights[p]);
    }

    /**
     * Maps a device point to a page point. (startX, startY) is the page's top-left in device px,
     * (sizeX, sizeY) its displayed size, rotate the display rotation in quarter turns clockwise.
     */
    public PointF mapDeviceCoordsToPage(int page, int startX, int startY, int sizeX, int sizeY, int rotate, int deviceX, int deviceY) {
        int p = clamp(page);
        float w = widths[p];
        float h = heights[p];
        switch (rotate) {
            case 1:
                return new PointF((deviceY - startY) * w / sizeY, (deviceX - startX) * h / sizeX);
            case 2:
                return new PointF(w - (deviceX - startX) * w / sizeX, (deviceY - startY) * h / sizeY);
            case 3:
                return new PointF(w - (deviceY - startY) * w / sizeY, h - (deviceX - startX) * h / sizeX);
            default:
                return new PointF((deviceX - startX) * w / sizeX, h - (deviceY - startY) * h / sizeY);
        }
    }

    private TextPage textPage(int page) {
        int p = clamp(page);
        Long handle = pdfDocument.textPages.get(p);
        if (handle == null) {
            handle = pdfiumCore.nativeLoadTextPage(pdfDocument.docPtr, pdfiumCore.openPage(pdfDocument, p));
            pdfDocument.textPages.put(p, handle);
        }
        return TextPage.get(handle);
    }

    /** The rectangle of text run i on the page (a new RectF). */
    public RectF getCharRect(int page, int i) {
        return new RectF(textPage(page).runs.get(i));
    }

    /** The page's characters whose centre lies in rect, in reading order, at most max chars. */
    public String getTextInRect(int page, RectF rect, int max) {
        TextPage text = textPage(page);
        StringBuilder out = new StringBuilder();
        for (int k = 0; k < text.chars.size(); k++) {
            RectF r = text.charRects.get(k);
            float x = (r.left + r.right) / 2;
            float y = (r.top + r.bottom) / 2;
            if (x >= rect.left && x <= rect.right && y >= rect.bottom && y <= rect.top) {
                out.append(text.chars.get(k));
            }
        }
        if (out.length() > max) {
            out.setLength(max);
        }
        return out.toString();
    }
}
