// Stand-in for the PDF viewer library, implemented over PDFBox-Android; it does not draw pages.
package com.shockwave.pdfium;

import android.graphics.RectF;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;
import com.tom_roush.pdfbox.text.TextPosition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper of the stand-in (not part of the library's API): the text of one page in reading order.
 * Rectangles are in PDF points, origin at the page's bottom left, top = the larger y.
 * A run is consecutive characters on one line, split at gaps wider than 1.5 spaces.
 * A space is added between words the text stripper separates when the PDF has no space glyph.
 */
public final class TextPage {
    public final List<String> chars = new ArrayList<>();
    public final List<RectF> charRects = new ArrayList<>();
    public final List<RectF> runs = new ArrayList<>();

    /** The text page behind a text-page handle. */
    public static TextPage get(long handle) {
        return (TextPage) PdfiumCore.get(handle);
    }

    static TextPage load(PDDocument document, int pageIndex) throws IOException {
        final TextPage page = new TextPage();
        PDFTextStripper stripper = new PDFTextStripper() {
            boolean separator;

            @Override
            protected void writeString(String text, List<TextPosition> positions) {
                for (TextPosition t : positions) {
                    page.add(t, separator);
                    separator = false;
                }
            }

            @Override
            protected void writeWordSeparator() {
                separator = true;
            }

            @Override
            protected void writeLineSeparator() {
                separator = false;
            }
        };
        stripper.setSortByPosition(true);
        stripper.setStartPage(pageIndex + 1);
        stripper.setEndPage(pageIndex + 1);
        stripper.getText(document);
        return page;
    }

    private void add(TextPosition t, boolean separatorBefore) {
        String text = t.getUnicode();
        float left = t.getXDirAdj();
        float right = left + t.getWidthDirAdj();
        float bottom = t.getPageHeight() - t.getYDirAdj();
        float top = bottom + t.getHeightDir();
        float space = t.getWidthOfSpace() > 0 ? t.getWidthOfSpace() : t.getWidthDirAdj();

        int n = chars.size();
        RectF last = n == 0 ? null : charRects.get(n - 1);
        boolean sameRun = last != null
                && Math.abs(bottom - last.bottom) <= Math.max(top - bottom, last.top - last.bottom) / 2
                && left - last.right <= space * 1.5f;
        if (sameRun) {
            if (separatorBefore && !" ".equals(text) && !" ".equals(chars.get(n - 1))) {
                chars.add(" ");
                charRects.add(new RectF(last.right, last.top, left, last.bottom));
            }
            RectF run = runs.get(runs.size() - 1);
            run.left = Math.min(run.left, left);
            run.right = Math.max(run.right, right);
            run.top = Math.max(run.top, top);
            run.bottom = Math.min(run.bottom, bottom);
        } else {
            runs.add(new RectF(left, top, right, bottom));
        }
        chars.add(text);
        charRects.add(new RectF(left, top, right, bottom));
    }
}
