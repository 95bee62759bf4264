/*
 * Checks ShotData.score: with true, the strokes are multiplier - 1, so 3 gives 2 and against par 4
 * gives -2. With false, 5 is stored as it is and takes the total from -2 to 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShotDataTest {
    @Test
    public void scoreRecordsTheStrokesAndTheTotalAgainstPar() {
        ShotData card = new ShotData();
        // Two strokes: the multiplier counts from 1 and gains 1 a stroke.
        card.multiplier = 3;
        card.score(0, 4, true);
        assertEquals(2, card.counts[0]);
        assertEquals(-2, card.total);
        card.multiplier = 5;
        card.score(8, 3, false);
        assertEquals(5, card.counts[8]);
        assertEquals(0, card.total);
    }
}
