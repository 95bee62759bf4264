/*
 * Plays GameCanvas through its own methods in the emulator, with the loop thread stopped so that
 * only the test calls tick(). Each test starts from a new card on hole 0. press sends a key, takes
 * one step and releases the key, so a held action lasts one tick. step backdates the golfer clock
 * by 81 ms, just over the 80 ms swing frame, so each step moves the swing one frame. swing presses
 * FIRE and steps until the launch.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The course, aim and swing, flight, hazards, holing out and the view through Golf in the headless
 * emulator, its loop stopped so the test steps the game.
 */
public class PlayTest {
    static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Emulator.start();
        // Without this, the loop thread would tick at the same time as the test.
        canvas.stop();
    }

    @Before
    public void newRound() {
        canvas.card = new ShotData();
        canvas.loadHole(0);
    }

    static void press(int action) {
        canvas.keyPressed(canvas.getKeyCode(action));
        step();
        canvas.keyReleased(canvas.getKeyCode(action));
    }

    /** One tick, with the golfer's clock a frame behind so that the swing moves on one frame. */
    static void step() {
        canvas.golfer.lastFrameTime = System.currentTimeMillis() - 81;
        canvas.tick();
    }

    static void swing() {
        press(Canvas.FIRE);
        for (int i = 0; i < 10 && canvas.state == GameCanvas.AIMING; i++) {
            step();
        }
        assertEquals(GameCanvas.FLYING, canvas.state);
    }

    /** Sends the flying ball straight down onto the tile column at x px. */
    static void dropAt(int x) {
        // A ball at the top with no speed falls under gravity alone into the column at x, then
        // rests, explodes or holes out there.
        canvas.ballX = Golf.toFixed(x);
        canvas.ballY = 0;
        canvas.velX = 0;
        canvas.velY = 0;
        for (int i = 0; i < 200 && canvas.state == GameCanvas.FLYING; i++) {
            canvas.tick();
        }
    }

    @Test
    public void aimAndSwingLaunchTheBallThatRestsOnTheGround() {
        int x = canvas.ballX;
        int y = canvas.ballY;
        press(Canvas.LEFT);
        assertEquals(Golf.toFixed(46), canvas.angle);
        press(Canvas.UP);
        assertEquals(7, canvas.power);
        swing();
        // One stroke: the multiplier counts from 1.
        assertEquals(2, canvas.card.multiplier);
        assertEquals(x, canvas.card.posX);
        assertEquals(y, canvas.card.posY);
        assertEquals(Golf.vectorX(7, Golf.toFixed(46)), canvas.velX);
        // Flight ticks call tick() directly, since the golfer's clock no longer matters.
        for (int i = 0; i < 500 && canvas.state == GameCanvas.FLYING; i++) {
            canvas.tick();
        }
        assertEquals(GameCanvas.AIMING, canvas.state);
        // The launch carried the ball more than 64 px forward, onto a solid tile with an empty one
        // above.
        assertTrue(canvas.ballX > x + Golf.toFixed(64));
        int row = Golf.toInt(canvas.ballY) / 16;
        int col = Golf.toInt(canvas.ballX) / 16;
        assertEquals(canvas.ballY, Golf.toFixed(row * 16));
        assertTrue(canvas.map.tileIndex[row][col] != 0);
        assertEquals(0, canvas.map.tileIndex[row - 1][col]);
    }

    @Test
    public void holingOutScoresEachHoleAndTheNinthEndsTheRound() {
        int total = 0;
        for (int hole = 0; hole < 9; hole++) {
            assertEquals(hole, canvas.hole);
            assertEquals(canvas.map.playerX, canvas.ballX);
            swing();
            dropAt(Golf.toInt(canvas.map.goalX));
            // One stroke per hole: for example, par 3 on hole 1 adds -2.
            total += 1 - GameCanvas.PAR[hole];
            assertEquals(1, canvas.card.counts[hole]);
            assertEquals(total, canvas.card.total);
        }
        assertEquals(GameCanvas.ROUND_OVER, canvas.state);
        assertTrue(canvas.card.label.indexOf("" + total) >= 0);
        // FIRE in ROUND_OVER starts a new round on hole 0 with a zero total.
        press(Canvas.FIRE);
        assertEquals(0, canvas.hole);
        assertEquals(0, canvas.card.total);
        assertEquals(GameCanvas.AIMING, canvas.state);
    }

    @Test
    public void aHazardBlowsUpAndReturnsTheBallWithAPenalty() {
        // A region on hole 2, then off the map's left edge.
        canvas.loadHole(1);
        int x = canvas.ballX;
        swing();
        // The 8 px offset drops the ball in the middle of a 16 px tile column.
        dropAt(canvas.map.regions[0][1] * 16 + 8);
        assertEquals(1, canvas.explosion.getPlaying());
        // 1, plus one for the stroke, plus one penalty.
        assertEquals(3, canvas.card.multiplier);
        assertEquals(x, canvas.ballX);
        assertEquals(GameCanvas.AIMING, canvas.state);
        swing();
        // A leftward speed of 8 px a tick carries the ball off the left edge, which costs another
        // stroke and penalty, giving 5.
        canvas.velX = -Golf.toFixed(8);
        for (int i = 0; i < 200 && canvas.state == GameCanvas.FLYING; i++) {
            canvas.tick();
        }
        assertEquals(5, canvas.card.multiplier);
        assertEquals(x, canvas.ballX);
    }

    @Test
    public void theViewSnapsAtTheStartAndPansBackAfterLookingAround() {
        // Hole 1 aims right, so the start puts the ball 20 px from the left edge.
        int snapped = Golf.toFixed(20) - canvas.ballX;
        assertEquals(snapped, canvas.map.scrollX);
        canvas.keyPressed(Canvas.KEY_NUM4);
        for (int i = 0; i < 3; i++) {
            step();
        }
        canvas.keyReleased(Canvas.KEY_NUM4);
        // Three ticks of KEY_NUM4 bring the view to 0.
        assertEquals(Golf.toFixed(0), canvas.map.scrollX);
        // Once the key is up, each step pans back 10 px toward snapped.
        for (int pan = 0; pan > Golf.toInt(snapped); pan -= 10) {
            assertEquals(Golf.toFixed(pan), canvas.map.scrollX);
            step();
        }
        assertEquals(snapped, canvas.map.scrollX);
    }
}
