package app.ess;

/**
 * Mutable holder for five ints, set by the constructor in argument order.
 */
public class IntBox {
    public int firstValue;
    public int secondValue;
    public int thirdValue;
    public int fourthValue;
    public int fifthValue;

    public IntBox(int firstValue, int secondValue, int thirdValue, int fourthValue, int fifthValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
        this.fifthValue = fifthValue;
    }
}
