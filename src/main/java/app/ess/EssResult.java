package app.ess;

/**
 * Nothing here assigns text, so it stays null until a caller sets it.
 */
public class EssResult {
    public String text;
    public int status;
    public String message;

    public EssResult(int status, String message, String args) {
        this.status = status;
        this.message = message;
    }

    public EssResult(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public EssResult(int status) {
        this.status = status;
    }
}
