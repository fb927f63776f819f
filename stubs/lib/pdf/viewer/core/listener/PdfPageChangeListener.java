// Stand-in for the PDF viewer library, implemented over PDFBox-Android; it does not draw pages.
package lib.pdf.viewer.core.listener;

import b.b.a.b.j.f;

/** The page change listener {@link f} under a readable name. */
public interface PdfPageChangeListener extends f {
    void onPageChanged(int page, int pageCount);

    @Override
    default void a(int page, int pageCount) {
        onPageChanged(page, pageCount);
    }
}
