// Stand-in for the PDF viewer library, implemented over PDFBox-Android; it does not draw pages.
package lib.pdf.viewer.core.listener;

/** Called once the document is loaded. */
public interface PdfLoadedListener {
    void onLoadComplete(int nbPages);
}
