/*
 * Tests Animation frame timing on two sequences: sequence 0 has frames 0 to 3 and sequence 1 has
 * frames 4 to 6, at 100 ms each. elapse backdates lastFrameTime by the given time and calls
 * advance, as if that much time had passed.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AnimationTest {
    static Animation animation() {
        Animation animation = new Animation(0, 0, 16, 16, 2, false);
        animation.setFrameData(0, 0, 3, 100);
        animation.setFrameData(1, 4, 6, 100);
        return animation;
    }

    static void elapse(Animation animation, int ms) {
        animation.lastFrameTime = System.currentTimeMillis() - ms;
        animation.advance();
    }

    @Test
    public void setSequenceStartsAtTheFirstFrameOnceAndAdvanceSkipsLateFrames() {
        Animation animation = animation();
        animation.setSequence(1, 1, 0, false);
        assertEquals(1, animation.getSequence());
        assertEquals(4, animation.getFrame());
        // 150 ms at 100 ms a frame moves one frame, 4 to 5.
        elapse(animation, 150);
        assertEquals(5, animation.getFrame());
        animation.setSequence(1, 1, 0, false);
        assertEquals(5, animation.getFrame());
        animation.setSequence(0, 1, 0, false);
        // 250 ms moves two whole frames from 0, giving frame 2.
        elapse(animation, 250);
        assertEquals(2, animation.getFrame());
    }

    @Test
    public void pastTheLastFrameItLoopsHoldsOrStops() {
        Animation animation = animation();
        animation.setSequence(0, 1, 1, false);
        // 450 ms is four frames past frame 0; the looping sequence wraps from 3 back to 0.
        elapse(animation, 450);
        assertEquals(0, animation.getFrame());
        animation.setSequence(1, 1, 0, false);
        elapse(animation, 250);
        elapse(animation, 150);
        // Without looping or stopping, the sequence holds its last frame and still counts as
        // playing.
        assertEquals(6, animation.getFrame());
        assertEquals(1, animation.getPlaying());
        animation.setSequence(0, 1, 0, true);
        elapse(animation, 450);
        assertEquals(0, animation.state);
        assertEquals(0, animation.getPlaying());
    }
}
