// Stand-in for the PDF viewer library, implemented over PDFBox-Android; it does not draw pages.
package lib.pdf.viewer.core.source;

import android.content.Context;
import android.net.Uri;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.IOException;
import java.io.InputStream;

/** A document read through the content resolver (file:// and content:// uris). */
public class UriDocumentSource implements DocumentSource {
    private final Uri uri;

    public UriDocumentSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public PDDocument createDocument(Context context) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return PDDocument.load(in);
        }
    }
}
