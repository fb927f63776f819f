// Stand-in for the PDF viewer library, implemented over PDFBox-Android; it does not draw pages.
package lib.pdf.viewer.core.source;

import android.content.Context;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.IOException;

/** Where a document comes from. */
public interface DocumentSource {
    PDDocument createDocument(Context context) throws IOException;
}
