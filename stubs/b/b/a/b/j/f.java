// Stand-in for the PDF viewer library, implemented over PDFBox-Android; it does not draw pages.
package b.b.a.b.j;

/** Page change listener; page is zero-based. */
public interface f {
    void a(int page, int pageCount);
}
