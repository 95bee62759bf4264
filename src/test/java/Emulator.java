import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts Golf in MicroEmulator's headless host, as the host does, and waits for its canvas. */
final class Emulator {
    static Golf midlet;
    static GameCanvas canvas;

    static GameCanvas start() throws InterruptedException {
        System.setProperty("java.awt.headless", "true");
        new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Golf"})).start();
        for (int i = 0; i < 400 && canvas == null; i++) {
            Thread.sleep(25);
            Object current = MIDletBridge.getCurrentMIDlet();
            // Display.getDisplay makes a display when there is none: wait for startApp's.
            if (current instanceof Golf && MIDletBridge.getMIDletAccess((Golf) current).getDisplayAccess() != null
                    && Display.getDisplay((Golf) current).getCurrent() instanceof GameCanvas) {
                midlet = (Golf) current;
                canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
            }
        }
        if (canvas == null) {
            throw new IllegalStateException("Golf did not start");
        }
        return canvas;
    }
}
