/*
 * Runs the game as a MIDlet and holds static helpers used across it. The constructor records the
 * single instance, builds the canvas and loads three MIDI players; startApp shows the canvas and
 * destroyApp stops and releases it. One player at a time is tracked as current, and each play call
 * stops it first. The rest is fixed-point arithmetic with 12 fractional bits, where 4096 is 1.0,
 * with sine and cosine read from a quarter-wave table.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class Golf extends MIDlet {
    /**
     * Set by the constructor; quit and vibrate go through it, so they need the MIDlet to exist.
     */
    private static Golf instance;
    private GameCanvas canvas;

    public static String textA, textB, textC, textD;

    // MIDI players.
    private static Player themePlayer;
    private static Player explosionPlayer;
    private static Player swingHitPlayer;
    private static Player currentPlayer;

    // Quarter-wave sine table, one entry per degree (0..90), scaled to 4096.
    private static final int[] sinTable = {
        0, 71, 142, 214, 285, 357, 428, 499, 570, 641, 711, 781, 851, 921, 990, 1060, 1128,
        1197, 1265, 1333, 1400, 1468, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985, 2048,
        2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577, 2632, 2686, 2740, 2793, 2845,
        2896, 2946, 2995, 3043, 3091, 3137, 3183, 3227, 3271, 3313, 3355, 3395, 3434, 3473,
        3510, 3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823, 3849, 3872, 3895,
        3917, 3937, 3956, 3974, 3991, 4006, 4020, 4033, 4045, 4056, 4065, 4073, 4080, 4086,
        4090, 4093, 4095, 4096
    };

    public Golf() {
        instance = this;
        canvas = new GameCanvas();
        initSounds();
    }

    private void shutdownGame() {
        canvas.stop();
        canvas.release();
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        canvas.running = false;
        shutdownGame();
    }

    public static void quit() {
        instance.destroyApp(false);
        instance.notifyDestroyed();
    }

    public static void vibrate() {
        Display.getDisplay(instance).vibrate(1000);
    }

    // --- Audio -------------------------------------------------------------

    private void initSounds() {
        // Creation stops at the first failure, leaving that player and the ones after it null; the
        // play methods check for null.
        try {
            explosionPlayer = createPlayer("/explosion.mid");
            themePlayer = createPlayer("/theme.mid");
            swingHitPlayer = createPlayer("/swinghit.mid");
        } catch (Exception e) {
        }
    }

    private Player createPlayer(String path) throws Exception {
        return Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
    }

    public static void stopMusic() {
        if (currentPlayer != null) {
            try {
                currentPlayer.stop();
                // Once stopped, the theme is released and dropped, so later playTheme calls do
                // nothing; the other two players are then realized and prefetched ahead of their
                // first start.
                if (currentPlayer == themePlayer) {
                    themePlayer.deallocate();
                    themePlayer.deallocate();
                    themePlayer = null;
                    explosionPlayer.realize();
                    explosionPlayer.prefetch();
                    swingHitPlayer.realize();
                    swingHitPlayer.prefetch();
                }
            } catch (Exception e) {
            }
        }
        currentPlayer = null;
    }

    public static void playTheme() {
        if (themePlayer != null && GameCanvas.musicEnabled) {
            try {
                themePlayer.realize();
                themePlayer.prefetch();
                themePlayer.setLoopCount(-1);
                themePlayer.start();
                currentPlayer = themePlayer;
            } catch (Exception e) {
            }
        }
    }

    public static void playExplosion() {
        if (GameCanvas.soundEnabled) {
            // Stops whatever is current so only one player sounds at a time; a failed start is
            // ignored.
            stopMusic();
            if (explosionPlayer != null) {
                try {
                    explosionPlayer.start();
                    currentPlayer = explosionPlayer;
                } catch (Exception e) {
                }
            }
        }
    }

    public static void playSwingHit() {
        if (GameCanvas.soundEnabled) {
            stopMusic();
            if (swingHitPlayer != null) {
                try {
                    swingHitPlayer.start();
                    currentPlayer = swingHitPlayer;
                } catch (Exception e) {
                }
            }
        }
    }

    public static void idleUpdate() {
    }

    public static int max(int a, int b) {
        return a >= b ? a : b;
    }

    // --- Fixed-point math (12 fractional bits) ------------------------------

    public static int toFixed(int value) {
        return value << 12;
    }

    /**
     * Reads a decimal string with an optional leading minus, keeping four fraction digits after
     * padding or cutting. The fraction scales as (digits + 1) * 4096 / 10000: "1.5" gives 4096 +
     * 5001 * 4096 / 10000 = 6144, and "-0.25" gives -1024. With no dot, "-1" plus one makes the
     * fraction term 0.
     */
    public static int parseFixed(String text) {
        int start = 0;
        if (text.charAt(0) == '-') {
            start = 1;
        }
        int dot = text.indexOf('.');
        String fraction = "-1";
        if (dot >= 0) {
            fraction = text.substring(dot + 1, text.length());
            while (fraction.length() < 4) {
                fraction += "0";
            }
            if (fraction.length() > 4) {
                fraction = fraction.substring(0, 4);
            }
        } else {
            dot = text.length();
        }
        int whole = 0;
        if (start != dot) {
            whole = Integer.parseInt(text.substring(start, dot));
        }
        int result = (whole << 12) + (Integer.parseInt(fraction) + 1 << 12) / 10000;
        if (start == 1) {
            result = -result;
        }
        return result;
    }

    public static int toInt(int value) {
        // Adds half, away from zero, then divides, which truncates toward zero: 1.5 (6144) + 2048 =
        // 8192 gives 2, and -1.5 (-6144) - 2048 = -8192 gives -2.
        return roundTo(value, 0) / 4096;
    }

    /**
     * Adds half a unit of the first dropped decimal place, with the value's sign: decimals 0 adds
     * 2048 (0.5), decimals 1 adds 204 (0.05). Truncation is left to the caller, as toInt does.
     */
    public static int roundTo(int value, int decimals) {
        int pow = 10;
        for (int k = 0; k < decimals; k++) {
            pow *= 10;
        }
        int offset = div(toFixed(5), toFixed(pow));
        if (value < 0) {
            offset = -offset;
        }
        return value + offset;
    }

    /**
     * If either operand has no fractional bits it is shifted to a plain integer and multiplied
     * directly. Otherwise signs are removed and restored at the end, and the product is split into
     * whole-by-whole, cross and fraction-by-fraction terms to keep partial products within 32
     * bits.
     */
    public static int mul(int a, int b) {
        int negative = 0;
        int shift = 12;
        int mask = 4095;

        if ((a & mask) == 0) {
            return (a >> shift) * b;
        }
        if ((b & mask) == 0) {
            return a * (b >> shift);
        }
        if ((a < 0 && b > 0) || (a > 0 && b < 0)) {
            negative = 1;
        }
        if (a < 0) {
            a = -a;
        }
        if (b < 0) {
            b = -b;
        }
        // Operands of 2^(31 - shift) or more are halved together, losing one fractional bit each
        // time; the final << (12 - shift) restores the scale.
        while (max(a, b) >= 1 << (31 - shift)) {
            a >>= 1;
            b >>= 1;
            mask >>= 1;
            shift--;
        }
        int aWhole = a >> shift;
        int bWhole = b >> shift;
        int aFraction = a & mask;
        int bFraction = b & mask;
        int aWholeBits = a & ~mask;
        int bWholeBits = b & ~mask;
        // For 1.5 * 1.5: wholes 1 and 1, fractions 2048 and 2048, so 4096 + (2048 + 2048) + 1024 =
        // 9216, which is 2.25.
        int fixed = ((aWhole * bWhole) << shift)
            + (((aWholeBits * bFraction) >> shift) + ((aFraction * bWholeBits) >> shift))
            + ((aFraction * bFraction) >> shift) << (12 - shift);
        if (fixed < 0) {
            return 0;
        }
        if (negative != 0) {
            fixed = -fixed;
        }
        return fixed;
    }

    /**
     * A divisor of 1.0 returns a unchanged, and a whole divisor uses plain division: 20480 divided
     * by toFixed(10) gives 2048.
     */
    public static int div(int a, int b) {
        int negative = 0;
        int shift = 12;
        if (b == 4096) {
            return a;
        }
        if ((b & 4095) == 0) {
            return a / (b >> shift);
        }
        if ((a < 0 && b > 0) || (a > 0 && b < 0)) {
            negative = 1;
        }
        if (a < 0) {
            a = -a;
        }
        if (b < 0) {
            b = -b;
        }
        while (max(a, b) >= 1 << (31 - shift)) {
            a >>= 1;
            b >>= 1;
            shift--;
        }
        // a is shifted up first so the quotient keeps fractional bits: 4096 / 6144 gives (4096 <<
        // 12) / 6144 = 2730, about 0.667.
        int fixed = (a << shift) / b << (12 - shift);
        if (negative != 0) {
            fixed = -fixed;
        }
        return fixed;
    }

    // Angle is in fixed-point radians (25736 = 2*pi).
    public static int sin(int angle) {
        int frac = 0;
        while (angle < 0) {
            angle += 25736;
        }
        if (angle > 25736) {
            angle %= 25736;
        }
        // One degree is 25736 / 360, about 71.5 units, so idx is whole degrees and frac tenths:
        // 2145 gives idx 30, frac 0.
        int idx = angle * 10 / 714;
        if (angle == 0 || angle == 6434 || angle == 12868 || angle == 19302 || angle == 25736) {
            frac = 0;
        } else {
            frac = angle * 100 / 714 - idx * 10;
        }
        // Other quadrants fold onto the table by symmetry: 200 degrees gives -sinInterp(20).
        if (idx <= 90) {
            return sinInterp(idx, frac);
        }
        if (idx <= 180) {
            return sinInterp(180 - idx, frac);
        }
        if (idx <= 270) {
            return -sinInterp(idx - 180, frac);
        }
        return -sinInterp(360 - idx, frac);
    }

    /**
     * Interpolates linearly between whole degrees, dividing the step by 10 before scaling: 30.5
     * degrees gives 2048 + (2109 - 2048) / 10 * 5 = 2078.
     */
    private static int sinInterp(int index, int frac) {
        if (frac > 0 && frac < 10 && index < 90) {
            return sinTable[index] + (sinTable[index + 1] - sinTable[index]) / 10 * frac;
        }
        return sinTable[index];
    }

    public static int cos(int angle) {
        // Adds a quarter turn, since cos a equals sin(a + pi/2).
        return sin(angle + 6435);
    }

    public static int vectorX(int length, int angle) {
        // Converts fixed-point degrees to radians by multiplying by pi (12868, half of 25736) and
        // dividing by 180: toFixed(45) gives 579060, then 3217.
        int radians = div(mul(angle, 12868), toFixed(180));
        return mul(toFixed(length), cos(radians));
    }

    public static int vectorY(int length, int angle) {
        int radians = div(mul(angle, 12868), toFixed(180));
        // Sine is negated so positive angles point up on screen, where lcdui y grows downward.
        return mul(toFixed(length), -sin(radians));
    }
}
