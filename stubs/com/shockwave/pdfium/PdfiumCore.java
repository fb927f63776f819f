// Stand-in for the PDF viewer library, implemented over PDFBox-Android; it does not draw pages.
package com.shockwave.pdfium;

import com.tom_roush.pdfbox.pdmodel.PDPage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Page and text access. Handles are keys into a table kept here: a document handle maps to its
 * PdfDocument, a page handle to its PDPage, a text-page handle to its TextPage.
 */
public class PdfiumCore {
    /** Lock that callers hold around calls into this class. */
    public static final Object lock = new Object();

    private static final Map<Long, Object> handles = new HashMap<>();
    private static long lastHandle;

    static synchronized long put(Object o) {
        lastHandle++;
        handles.put(lastHandle, o);
        return lastHandle;
    }

    static synchronized Object get(long handle) {
        return handles.get(handle);
    }

    static synchronized void remove(long handle) {
        handles.remove(handle);
    }

    /** Opens page pageIndex of doc: returns its handle, stored in doc.pages (an existing one is reused). */
    public long openPage(PdfDocument doc, int pageIndex) {
        Long page = doc.pages.get(pageIndex);
        if (page == null) {
            page = put(doc.document.getPage(pageIndex));
            doc.pages.put(pageIndex, page);
        }
        return page;
    }

    /** Extracts the text of a page; returns a text-page handle. */
    public long nativeLoadTextPage(long docPtr, long pagePtr) {
        PdfDocument doc = (PdfDocument) get(docPtr);
        int index = doc.document.getPages().indexOf((PDPage) get(pagePtr));
        try {
            return put(TextPage.load(doc.document, index));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int nativeTextCountChars(long textPage) {
        return ((TextPage) get(textPage)).chars.size();
    }

    /** The number of text runs on the page (start and count are not used). */
    public int nativeTextCountRects(long textPage, int start, int count) {
        return ((TextPage) get(textPage)).runs.size();
    }

    public void nativeCloseTextPage(long textPage) {
        remove(textPage);
    }

    /** The page's /Rotate divided by 90 (0..3). */
    public int nativeGetPageRotation(long pagePtr) {
        int rotate = ((PDPage) get(pagePtr)).getRotation();
        return ((rotate % 360) + 360) % 360 / 90;
    }
}
