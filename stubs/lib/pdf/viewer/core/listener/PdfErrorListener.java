// Stand-in for the PDF viewer library, implemented over PDFBox-Android; it does not draw pages.
package lib.pdf.viewer.core.listener;

/** Called when the document cannot be loaded. */
public interface PdfErrorListener {
    void onError(Throwable t);
}
