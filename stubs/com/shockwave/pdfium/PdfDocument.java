// Stand-in for the PDF viewer library, implemented over PDFBox-Android; it does not draw pages.
package com.shockwave.pdfium;

import android.util.SparseArray;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

/** A loaded document: wraps the PDDocument and the handles opened on it. */
public class PdfDocument {
    /** Handle of this document. */
    public final long docPtr;
    /** Page index to text-page handle. */
    public final SparseArray<Long> textPages = new SparseArray<>();
    /** Page index to page handle. */
    public final SparseArray<Long> pages = new SparseArray<>();

    final PDDocument document;

    public PdfDocument(PDDocument document) {
        this.document = document;
        this.docPtr = PdfiumCore.put(this);
    }
}
