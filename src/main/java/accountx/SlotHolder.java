/*
 * Lazily creates one anonymous Slots instance on the first getSlots call and returns it after
 * that.
 */
package accountx;

public abstract class SlotHolder {
    private Slots slots;

    public Slots getSlots() {
        if (this.slots == null) {
            this.slots = new Slots(){};
        }
        return this.slots;
    }
}
