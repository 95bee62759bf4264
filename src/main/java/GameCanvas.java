/*
 * Runs a nine-hole golf game on a full-screen MIDP canvas. The constructor loads the images, sets
 * up the golfer and explosion animations and loads hole 0. showNotify then starts a thread whose
 * run() calls tick() and repaint() about every 50 ms. Key handlers only set fields that tick()
 * reads, and tick() dispatches by state: aim() turns, scrolls and launches, while fly() moves the
 * ball until it lands, explodes or holes out. Holing out loads the next hole or ends the round,
 * and paint() draws from the same fields.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Toggled by KEY_STAR and KEY_POUND in keyPressed; being static, they are not reset by
     * building a new canvas.
     */
    public static boolean soundEnabled = true;
    public static boolean musicEnabled = true;
    /**
     * Written by stop() on any thread and read by the loop in run(); volatile so that the loop
     * sees the change.
     */
    public volatile boolean running;

    /**
     * AIMING lasts until the swing reaches HIT_FRAME, and FLYING until the ball rests, leaves the
     * map or holes out. ROUND_OVER follows the ninth hole until FIRE.
     */
    static final int AIMING = 0;
    static final int FLYING = 1;
    static final int ROUND_OVER = 2;
    // Par of each of the nine holes, read from /level1.dat to /level9.dat.
    static final int[] PAR = {3, 3, 4, 3, 4, 4, 4, 5, 4};
    /**
     * Added to velY once a tick, so velY grows by 0.25 px each tick.
     */
    static final int GRAVITY = Golf.parseFixed("0.25");
    /**
     * Power runs from 1 to 12 and is the launch speed in pixels a tick; the power bar draws 6 px
     * per unit, 72 px at most.
     */
    static final int MAX_POWER = 12;
    // Golfer sequences; the ball leaves at HIT_FRAME of the swing.
    static final int IDLE = 0;
    static final int SWING = 1;
    static final int HIT_FRAME = 3;
    // A ball at rest this close to the goal, in fixed point on both axes, is holed.
    static final int CUP = Golf.toFixed(6);
    /**
     * Scroll velocity while 4, 6, 2 or 8 is held. Since paint adds the scroll to world
     * coordinates, keys 4 and 2 raise scrollX and scrollY, showing more of the map to the left or
     * above.
     */
    static final int LOOK_SPEED = Golf.toFixed(8);

    /**
     * Null until showNotify starts the loop and again after stop(), which lets showNotify start a
     * loop only when none is running.
     */
    Thread thread;
    TileMap map;
    Animation golfer;
    Animation explosion;
    Image golferImage;
    Image explosionImage;
    ShotData card;
    int state;
    int hole;
    // Ball position and velocity in fixed-point pixels; angle in fixed-point degrees.
    int ballX;
    int ballY;
    int velX;
    int velY;
    int angle;
    /**
     * Not reset by loadHole, so the chosen power carries over to the next hole.
     */
    int power = 6;
    int boomX;
    int boomY;
    // Set by the key handlers, read by tick() on the loop thread.
    boolean fire;
    /**
     * The last pressed key and its game action, both cleared by any release; aim() reads them
     * every tick, so a held key keeps turning or scrolling.
     */
    int heldAction;
    int heldKey;

    public GameCanvas() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        map = new TileMap(screenWidth, screenHeight);
        map.loadBackground(1);
        try {
            golferImage = Image.createImage("/golfer.png");
            explosionImage = Image.createImage("/explosion.png");
        } catch (Exception e) {
        }
        // 16 x 24 frames: frame 0 stands, frames 1..4 swing.
        golfer = new Animation(0, 0, 16, 24, 2, false);
        golfer.setFrameData(IDLE, 0, 0, 100);
        golfer.setFrameData(SWING, 1, 4, 80);
        explosion = new Animation(0, 0, 32, 32, 1, false);
        explosion.setFrameData(0, 0, 3, 80);
        card = new ShotData();
        // Must come last, since loadHole uses map and golfer.
        loadHole(0);
    }

    protected void showNotify() {
        // Golf creates its players after the canvas, so the theme starts once the canvas is shown.
        if (thread == null) {
            running = true;
            thread = new Thread(this);
            thread.start();
            Golf.playTheme();
        }
    }

    /**
     * The sleep does not count tick and repaint time, so a cycle takes 50 ms plus the work;
     * interrupts are ignored and only running ends the loop.
     */
    public void run() {
        while (running) {
            tick();
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    public void stop() {
        running = false;
        // Taking the thread into a local before clearing the field means that a second stop()
        // finds null and returns at once.
        Thread t = thread;
        thread = null;
        // quit() may come from any thread; the loop thread never waits for itself.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
            }
        }
    }

    public void release() {
        // With map null, paint() returns without drawing.
        map = null;
        golferImage = null;
        explosionImage = null;
        Golf.stopMusic();
    }

    void loadHole(int index) {
        hole = index;
        try {
            // Hole index 0 reads /level1.dat; any failure while reading is swallowed, and the ball
            // is then placed from map.playerX and playerY as they stand.
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/level" + (index + 1) + ".dat"));
            map.load(stream);
            stream.close();
        } catch (Exception e) {
        }
        ballX = map.playerX;
        ballY = map.playerY;
        // Aims up and toward the goal: 135 degrees when the goal lies to the left, else 45.
        angle = Golf.toFixed(map.goalX < ballX ? 135 : 45);
        // With true the view snaps: the ball is put 20 px from the left edge when aiming at 90
        // degrees or less, otherwise 20 px from the right.
        map.clampScroll(ballX, ballY, angle, true);
        golfer.setState(IDLE << 2, System.currentTimeMillis());
        state = AIMING;
    }

    void tick() {
        // fire is read and cleared before anything else, so one press is used by one tick only.
        // Both animations advance in every state, so an explosion plays on while aiming.
        boolean swing = fire;
        fire = false;
        golfer.advance();
        explosion.advance();
        if (state == FLYING) {
            fly();
        } else if (state == ROUND_OVER) {
            // FIRE in ROUND_OVER starts a new card at hole 0; power and the sound settings are
            // kept.
            if (swing) {
                card = new ShotData();
                loadHole(0);
            }
        } else {
            aim(swing);
        }
    }

    private void aim(boolean swing) {
        // Turns one degree a tick while held, and the bound is checked before the step, so angle
        // stays within 0 to 180: 45 becomes 46 after one tick of LEFT.
        if (heldAction == LEFT && angle < Golf.toFixed(180)) {
            angle += Golf.toFixed(1);
        } else if (heldAction == RIGHT && angle > 0) {
            angle -= Golf.toFixed(1);
        }
        map.velocityX = heldKey == KEY_NUM4 ? LOOK_SPEED : heldKey == KEY_NUM6 ? -LOOK_SPEED : 0;
        map.velocityY = heldKey == KEY_NUM2 ? LOOK_SPEED : heldKey == KEY_NUM8 ? -LOOK_SPEED : 0;
        // Number keys scroll the view. With none held, scrollBy pans 10 px a tick back toward the
        // ball's margin and returns true once there.
        if (map.velocityX != 0 || map.velocityY != 0) {
            map.update();
        } else if (map.scrollBy(-ballX, 0, angle <= Golf.toFixed(90))) {
            // Panned back across; brings the ball back inside the vertical margins too.
            map.clampScroll(ballX, ballY, angle, false);
        }
        if (swing) {
            // Restarting SWING while it already plays leaves the frame where it is, so a second
            // FIRE mid-swing does not reset it; the swing holds its last frame.
            golfer.setSequence(SWING, 1, 0, false);
        }
        // Checked each aiming tick; the switch to FLYING, and the IDLE sequence set when the ball
        // rests, keep one swing to one launch.
        if (golfer.getSequence() == SWING && golfer.getFrame() >= HIT_FRAME) {
            // The launch spot is where explode() returns the ball and where paint keeps the golfer
            // during the flight. Clearing the label removes the last hole's message.
            card.setPosition(ballX, ballY);
            card.setLabel(null);
            card.multiplier++;
            // vectorY is negative for angles between 0 and 180 because screen y grows downward, so
            // the ball rises.
            velX = Golf.vectorX(power, angle);
            velY = Golf.vectorY(power, angle);
            Golf.playSwingHit();
            state = FLYING;
        }
    }

    private void fly() {
        velY += GRAVITY;
        // Steps of at most 8 px, so that a fast ball cannot pass through a tile.
        int steps = 1 + Golf.max(Math.abs(velX), Math.abs(velY)) / Golf.toFixed(8);
        // For example, velY of 20 px gives 1 + 20 / 8 = 3 steps of about 6.7 px. velX / steps
        // truncates, so a remainder under steps fixed units is dropped each tick.
        for (int i = 0; i < steps; i++) {
            ballX += velX / steps;
            ballY += velY / steps;
            int x = Golf.toInt(ballX);
            int y = Golf.toInt(ballY);
            // Only the left, right and bottom edges end a flight, so the ball can rise above the
            // map and come back. The y >= 0 test keeps the tile row index valid, and tiles stop
            // the ball only while it falls.
            if (x < 0 || x >= map.pixelWidth || y >= map.pixelHeight) {
                explode();
            } else if (velY > 0 && y >= 0 && map.tileIndex[y / 16][x / 16] != 0) {
                // Rests on top of the solid column it fell into.
                int row = y / 16;
                // From a landing in row 13 with row 12 also solid, row becomes 12, so ballY
                // becomes 192 px, the top of the column.
                while (row > 0 && map.tileIndex[row - 1][x / 16] != 0) {
                    row--;
                }
                ballY = Golf.toFixed(row * 16);
                // For example, with the goal at y 188 px and the ground top at 192 px, the gap of
                // 4 px is within CUP.
                if (Math.abs(ballX - map.goalX) <= CUP && Math.abs(ballY - map.goalY) <= CUP) {
                    holeOut();
                    return;
                }
                // A resting spot inside a region explodes, which sends the ball back to the launch
                // spot before the code below returns to aiming.
                if (map.findRegion(x / 16, row) >= 0) {
                    explode();
                }
            } else {
                // The ball is still in the air; every other branch ends the flight in this tick.
                continue;
            }
            state = AIMING;
            golfer.setSequence(IDLE, 0, 0, false);
            return;
        }
        // Still flying after all steps: clampScroll without snapping keeps the ball inside the
        // view's margins.
        map.clampScroll(ballX, ballY, angle, false);
    }

    private void explode() {
        boomX = ballX;
        boomY = ballY;
        // Plays once and stops, so getPlaying() drops to 0 and paint stops drawing it.
        explosion.setSequence(0, 1, 0, true);
        Golf.playExplosion();
        Golf.vibrate();
        // One penalty stroke, played again from where the ball left.
        card.multiplier++;
        // The launch already counted one stroke, so one shot into a hazard takes the multiplier
        // from 1 to 3.
        ballX = card.posX;
        ballY = card.posY;
    }

    private void holeOut() {
        // multiplier counts from 1 and gains 1 a stroke, so the decrement in score() records the strokes.
        card.score(hole, PAR[hole], true);
        // Scoring a one-stroke hole from multiplier 2 gives counts 1; against par 3 that adds -2
        // to total. The reset readies the card for the next hole.
        card.multiplier = 1;
        if (hole == PAR.length - 1) {
            card.setLabel("Round total " + signed(card.total) + ": FIRE");
            state = ROUND_OVER;
        } else {
            card.setLabel("Hole " + (hole + 1) + " in " + card.counts[hole]);
            // The label set here stays up until the next launch clears it.
            loadHole(hole + 1);
        }
    }

    private static String signed(int value) {
        // Only positive values get a plus sign; zero shows as "0", and negatives carry their own
        // minus.
        return value > 0 ? "+" + value : "" + value;
    }

    /**
     * Key code -7 quits, star and pound toggle sound, and any other key is stored as held. UP and
     * DOWN change power once per press, not per tick.
     */
    protected void keyPressed(int keyCode) {
        if (keyCode == -7) {
            Golf.quit();
        } else if (keyCode == KEY_STAR) {
            soundEnabled = !soundEnabled;
        } else if (keyCode == KEY_POUND) {
            musicEnabled = !musicEnabled;
            if (musicEnabled) {
                Golf.playTheme();
            } else {
                Golf.stopMusic();
            }
        } else {
            heldKey = keyCode;
            heldAction = getGameAction(keyCode);
            if (heldAction == UP && power < MAX_POWER) {
                power++;
            } else if (heldAction == DOWN && power > 1) {
                power--;
            } else if (heldAction == FIRE) {
                fire = true;
            }
        }
    }

    /**
     * Any release clears both fields, whichever key was released.
     */
    protected void keyReleased(int keyCode) {
        heldKey = 0;
        heldAction = 0;
    }

    protected void paint(Graphics g) {
        // The local copy keeps drawing on one map even if release() nulls the field meanwhile.
        TileMap map = this.map;
        if (map == null) {
            return;
        }
        // The clip is reset after each render or draw call so that the next drawing can use the
        // whole screen.
        g.setClip(0, 0, screenWidth, screenHeight);
        map.render(g);
        g.setClip(0, 0, screenWidth, screenHeight);
        int sx = Golf.toInt(map.scrollX);
        int sy = Golf.toInt(map.scrollY);
        // The goal is drawn as an 8 x 2 cup, a 20 px pole and a red pennant.
        int x = sx + Golf.toInt(map.goalX);
        int y = sy + Golf.toInt(map.goalY);
        g.setColor(0x000000);
        g.fillRect(x - 4, y + 2, 8, 2);
        g.drawLine(x, y, x, y - 20);
        g.setColor(0xFF0000);
        g.fillRect(x + 1, y - 20, 8, 5);
        // The golfer stays where the ball left from until it comes to rest.
        boolean left = angle > Golf.toFixed(90);
        x = sx + Golf.toInt(state == FLYING ? card.posX : ballX);
        y = sy + Golf.toInt(state == FLYING ? card.posY : ballY);
        // Facing left, the 16 px golfer is drawn mirrored and starts 2 px right of the ball;
        // facing right, it ends 2 px left of it.
        golfer.draw(g, golferImage, left ? x + 2 : x - 18, y - 24, left);
        g.setClip(0, 0, screenWidth, screenHeight);
        if (explosion.getPlaying() == 1) {
            explosion.draw(g, explosionImage, sx + Golf.toInt(boomX) - 16, sy + Golf.toInt(boomY) - 16, false);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        x = sx + Golf.toInt(ballX);
        // Raised 2 px so the 4 px ball sits on the surface it rests on.
        y = sy + Golf.toInt(ballY) - 2;
        g.setColor(0xFFFFFF);
        g.fillArc(x - 2, y - 2, 4, 4, 0, 360);
        if (state == AIMING) {
            // A 24 px line shows the aim direction.
            g.drawLine(x, y, x + Golf.toInt(Golf.vectorX(24, angle)), y + Golf.toInt(Golf.vectorY(24, angle)));
            g.fillRect(4, screenHeight - 8, power * 6, 4);
        }
        g.setColor(0x000000);
        int line = g.getFont().getHeight();
        g.drawString("Hole " + (hole + 1) + "  Par " + PAR[hole], 2, 2, Graphics.TOP | Graphics.LEFT);
        // The multiplier starts at 1, so one less is the strokes taken, penalties included.
        g.drawString("Strokes " + (card.multiplier - 1) + "  Total " + signed(card.total), 2, 2 + line, Graphics.TOP | Graphics.LEFT);
        if (card.label != null) {
            // Drawn on the fourth text line, leaving one line free below the two status lines.
            g.drawString(card.label, screenWidth / 2, 2 + 3 * line, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
