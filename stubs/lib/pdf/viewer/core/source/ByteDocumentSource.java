// Stand-in for the PDF viewer library, implemented over PDFBox-Android; it does not draw pages.
package lib.pdf.viewer.core.source;

import android.content.Context;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.IOException;

/** A document held in memory. */
public class ByteDocumentSource implements DocumentSource {
    private final byte[] bytes;

    public ByteDocumentSource(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public PDDocument createDocument(Context context) throws IOException {
        return PDDocument.load(bytes);
    }
}
