// Stand-in for the PDF viewer library, implemented over PDFBox-Android; it does not draw pages.
package lib.pdf.viewer.core.listener;

import b.b.a.b.j.c;

/** The load error listener {@link c} under a readable name. */
public interface PdfErrorListener extends c {
    void onError(Throwable t);

    @Override
    default void a(Throwable t) {
        onError(t);
    }
}
