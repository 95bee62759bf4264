/*
 * Runs Golf in the emulator with its loop running and checks the screen, the theme, a held key,
 * the sound toggles and quitting. The tests run in name order because c_rightSoftKeyQuits ends the
 * MIDlet. golfField reads Golf's private static fields through reflection so the tests can inspect
 * its players.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Start, sound settings and quit through Golf in the headless emulator; the methods run in name order, quit last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Emulator.start();
    }

    static Object golfField(String name) throws Exception {
        Field field = Golf.class.getDeclaredField(name);
        field.setAccessible(true);
        // A null instance works because only static fields are read.
        return field.get(null);
    }

    @Test
    public void a_showsTheFullScreenCanvasRunsTheLoopAndPlaysTheTheme() throws Exception {
        assertSame(canvas, Display.getDisplay(Emulator.midlet).getCurrent());
        // The emulator's screen size, as read in the constructor after setFullScreenMode.
        assertEquals(176, GameCanvas.screenWidth);
        assertEquals(220, GameCanvas.screenHeight);
        assertTrue(canvas.running);
        Player theme = (Player) golfField("themePlayer");
        assertEquals(Player.STARTED, theme.getState());
        assertSame(theme, golfField("currentPlayer"));
        // Held LEFT turns the aim on the loop thread's ticks.
        int angle = canvas.angle;
        canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
        // Polls for up to about 2 s for the loop thread's ticks to apply the held LEFT.
        for (int i = 0; i < 200 && canvas.angle == angle; i++) {
            Thread.sleep(10);
        }
        canvas.keyReleased(canvas.getKeyCode(Canvas.LEFT));
        assertTrue(canvas.angle > angle);
    }

    @Test
    public void b_starAndPoundToggleEffectsAndMusic() throws Exception {
        canvas.keyPressed(Canvas.KEY_STAR);
        assertFalse(GameCanvas.soundEnabled);
        canvas.keyPressed(Canvas.KEY_STAR);
        assertTrue(GameCanvas.soundEnabled);
        canvas.keyPressed(Canvas.KEY_POUND);
        assertFalse(GameCanvas.musicEnabled);
        // Stopping the theme retires it, as stopMusic is written, so music on again stays silent.
        assertNull(golfField("themePlayer"));
        assertNull(golfField("currentPlayer"));
        canvas.keyPressed(Canvas.KEY_POUND);
        assertTrue(GameCanvas.musicEnabled);
        assertNull(golfField("currentPlayer"));
    }

    @Test
    public void c_rightSoftKeyQuits() throws Exception {
        Thread loop = canvas.thread;
        // Key code -7 calls Golf.quit().
        canvas.keyPressed(-7);
        assertFalse(canvas.running);
        // stop() has joined the loop, release() has dropped the map, and the MIDlet is no longer
        // current.
        assertFalse(loop.isAlive());
        assertNull(canvas.map);
        assertNotSame(Emulator.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
