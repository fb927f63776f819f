// Stand-in for the PDF viewer library, implemented over PDFBox-Android; it does not draw pages.
package com.shockwave.pdfium.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import lib.pdf.viewer.core.listener.PdfErrorListener;
import lib.pdf.viewer.core.listener.PdfLoadedListener;
import lib.pdf.viewer.core.listener.PdfPageChangeListener;
import lib.pdf.viewer.core.source.DocumentSource;

/** The document view. It loads documents and scrolls them with a vertical drag, but draws no pages. */
public class PDFView extends View {
    /** The loaded file, null before loading (and after a failed load). */
    public PdfFile pdfFile;

    private float currentXOffset = 0f;
    private float currentYOffset = 0f;
    private float zoom = 1f;
    private PdfPageChangeListener pageListener;
    private int currentPage;
    private float lastTouchY;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A new configurator loading from source. */
    public Configurator fromSource(DocumentSource source) {
        return new Configurator(source);
    }

    public float getCurrentXOffset() {
        return currentXOffset;
    }

    public float getCurrentYOffset() {
        return currentYOffset;
    }

    public float getZoom() {
        return zoom;
    }

    public int getPageCount() {
        return pdfFile == null ? 0 : pdfFile.getPagesCount();
    }

    /**
     * A vertical drag scrolls the document (currentYOffset runs from 0 down to minus the part that
     * does not fit); the page at the view's bottom edge becomes the current page, and a change of it
     * is told to the configurator's page change listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pdfFile == null || !isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int last = pdfFile.getPagesCount() - 1;
            float length = pdfFile.getPageOffset(last, zoom) + pdfFile.getScaledPageSize(last, zoom).getHeight();
            float offset = currentYOffset + event.getY() - lastTouchY;
            currentYOffset = Math.max(Math.min(offset, 0f), Math.min(getHeight() - length, 0f));
            int page = pdfFile.getPageAtOffset(getHeight() - currentYOffset, zoom);
            if (page != currentPage) {
                currentPage = page;
                if (pageListener != null) {
                    pageListener.onPageChanged(page, pdfFile.getPagesCount());
                }
            }
        }
        lastTouchY = event.getY();
        return true;
    }

    /** Load settings; load() loads the document. */
    public class Configurator {
        private final DocumentSource source;
        /** Swipe flag (stored only). */
        public boolean enableSwipe;
        /** Default page. */
        public int defaultPage;
        /** Spacing between pages, in px. */
        public int spacing;
        /** Page change listener. */
        public PdfPageChangeListener onPageChangeListener;
        /** Load complete listener. */
        public PdfLoadedListener onLoadCompleteListener;
        /** Error listener. */
        public PdfErrorListener onErrorListener;

        Configurator(DocumentSource source) {
            this.source = source;
        }

        /**
         * Loads the document synchronously. On success sets the view's pdfFile, then tells the page
         * change listener the default page and the load complete listener the page count; on failure
         * sets the view's pdfFile to null and tells the error listener.
         */
        public void load() {
            PdfFile file;
            try {
                PDFBoxResourceLoader.init(getContext());
                PDDocument document = source.createDocument(getContext());
                file = new PdfFile(PDFView.this, document, spacing);
            } catch (Exception e) {
                PDFView.this.pdfFile = null;
                if (onErrorListener != null) {
                    onErrorListener.onError(e);
                }
                return;
            }
            PDFView.this.pdfFile = file;
            pageListener = onPageChangeListener;
            currentPage = defaultPage;
            int pageCount = file.getPagesCount();
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(defaultPage, pageCount);
            }
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.onLoadComplete(pageCount);
            }
        }
    }
}
