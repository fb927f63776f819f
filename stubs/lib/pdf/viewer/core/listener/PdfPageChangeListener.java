// Stand-in for the PDF viewer library, implemented over PDFBox-Android; it does not draw pages.
package lib.pdf.viewer.core.listener;

/** Page change listener; page is zero-based. */
public interface PdfPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
