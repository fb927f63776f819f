// Stand-in for the PDF viewer library, implemented over PDFBox-Android; it does not draw pages.
package com.shockwave.pdfium.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import b.b.a.b.j.c;
import b.b.a.b.j.f;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import lib.pdf.viewer.core.listener.PdfLoadedListener;
import lib.pdf.viewer.core.source.DocumentSource;

/** The document view. It loads documents and scrolls them with a vertical drag, but draws no pages. */
public class PDFView extends View {
    /** The loaded file, null before loading (and after a failed load). */
    public PdfFile g;

    private float currentXOffset = 0f;
    private float currentYOffset = 0f;
    private float zoom = 1f;
    private f pageListener;
    private int currentPage;
    private float lastTouchY;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A new configurator loading from source. */
    public Configurator a_2(DocumentSource source) {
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
        return g == null ? 0 : g.getPagesCount();
    }

    /**
     * A vertical drag scrolls the document (currentYOffset runs from 0 down to minus the part that
     * does not fit); the page at the view's bottom edge becomes the current page, and a change of it
     * is told to the configurator's page change listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (g == null || !isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int last = g.getPagesCount() - 1;
            float length = g.b(last, zoom) + g.d(last, zoom).getHeight();
            float offset = currentYOffset + event.getY() - lastTouchY;
            currentYOffset = Math.max(Math.min(offset, 0f), Math.min(getHeight() - length, 0f));
            int page = g.a(getHeight() - currentYOffset, zoom);
            if (page != currentPage) {
                currentPage = page;
                if (pageListener != null) {
                    pageListener.a(page, g.getPagesCount());
                }
            }
        }
        lastTouchY = event.getY();
        return true;
    }

    /** Load settings; a() loads the document. */
    public class Configurator {
        private final DocumentSource source;
        /** Swipe flag (stored only). */
        public boolean g;
        /** Default page. */
        public int f;
        /** Spacing between pages, in px. */
        public int i;
        /** Page change listener. */
        public f d;
        /** Load complete listener. */
        public PdfLoadedListener b_3;
        /** Error listener. */
        public c c;

        Configurator(DocumentSource source) {
            this.source = source;
        }

        /**
         * Loads the document synchronously. On success sets the view's g, then calls d with the
         * default page and b_3; on failure sets the view's g to null and calls c.
         */
        public void a() {
            PdfFile file;
            try {
                PDFBoxResourceLoader.init(getContext());
                PDDocument document = source.createDocument(getContext());
                file = new PdfFile(PDFView.this, document, i);
            } catch (Exception e) {
                PDFView.this.g = null;
                if (c != null) {
                    c.a(e);
                }
                return;
            }
            PDFView.this.g = file;
            pageListener = d;
            currentPage = f;
            int pageCount = file.getPagesCount();
            if (d != null) {
                d.a(f, pageCount);
            }
            if (b_3 != null) {
                b_3.onLoadComplete(pageCount);
            }
        }
    }
}
