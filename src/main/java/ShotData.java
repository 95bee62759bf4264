/**
 * Holds a position, nine slot values, a running total and a multiplier starting at 1. score,
 * optionally after lowering the multiplier, writes it to the slot and adds multiplier minus cost
 * to total; setPosition also clears dirty.
 */
public class ShotData {
    public int posX;
    public int posY;
    public int[] counts;
    public int total;
    public int multiplier;
    public boolean dirty;
    public int hits;
    public long timestamp;
    public String label;

    public ShotData() {
        multiplier = 1;
        counts = new int[9];
        total = 0;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
        dirty = false;
    }

    public void score(int slot, int cost, boolean decrement) {
        if (decrement) {
            multiplier--;
        }
        counts[slot] = multiplier;
        total += multiplier - cost;
    }
}
