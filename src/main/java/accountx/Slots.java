/*
 * Abstract base whose constructor fixes three private ints at 0, 1 and 2.
 */
package accountx;

public abstract class Slots {
    private final int slotOne;
    private final int slotTwo;
    private final int slotZero;

    public Slots() {
        this.slotZero = 0;
        this.slotOne = 1;
        this.slotTwo = 2;
    }
}
