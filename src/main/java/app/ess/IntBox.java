/*
 * Holds a mutable integer rectangle (position and size) together with a page number, all as public
 * fields.
 */
package app.ess;

public class IntBox {
    public int x;
    public int y;
    public int width;
    public int height;
    public int page;

    public IntBox(int x, int y, int width, int height, int page) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.page = page;
    }
}
