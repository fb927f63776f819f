// Stand-in for the PDF viewer library, implemented over PDFBox-Android; it does not draw pages.
package com.shockwave.pdfium.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import b.b.a.b.j.c;
import b.b.a.b.j.f;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import lib.pdf.viewer.core.listener.PdfLoadedListener;
import lib.pdf.viewer.core.source.DocumentSource;

/** The document view. It loads documents but neither draws nor scrolls them. */
public class PDFView extends View {
    /** The loaded file, null before loading (and after a failed load). */
    public PdfFile g;

    private float currentXOffset = 0f;
    private float currentYOffset = 0f;
    private float zoom = 1f;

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
