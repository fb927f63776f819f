// Stand-in for the PDF viewer library, implemented over PDFBox-Android; it does not draw pages.
package b.b.a.b.j;

/** Load error listener. */
public interface c {
    void a(Throwable t);
}
