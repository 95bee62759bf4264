/*
 * Plays frame animations cut from a sprite sheet laid out as a grid of equal cells. Each sequence
 * packs a delay and a first and last frame into frames[], and state packs the current frame,
 * sequence, playing bit and loop bit. setSequence picks a sequence and starts at its first frame,
 * advance moves on by elapsed wall-clock time, and draw clips to one cell and shifts the whole
 * sheet so that cell lands at x, y. setFrameData must fill a sequence before it is selected.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Animation {
    // Packed as frame << 8 | sequence << 2 | playing << 1 | loop.
    public int state;
    public int frameSize;
    public long lastFrameTime;
    // Packed per sequence as delay << 16 | first frame << 8 | last frame.
    private int[] frames;
    private int offset;
    /**
     * Checked in advance: a non-looping sequence that passes its last frame then clears state to
     * 0.
     */
    private boolean stopOnEnd;
    private boolean mirrored;

    public Animation(int offsetX, int offsetY, int sizeW, int sizeH, int frameCount, boolean mirrored) {
        offset = offsetX << 16 | offsetY;
        frames = new int[frameCount];
        frameSize = sizeW << 16 | sizeH;
        this.mirrored = mirrored;
    }

    /**
     * The delay is in ms; advance() reads only its low 8 bits.
     */
    public void setFrameData(int index, int firstFrame, int lastFrame, int delay) {
        frames[index] = (delay & 0xFFFF) << 16 | ((firstFrame & 0xFF) << 8 | lastFrame & 0xFF);
    }

    public void setState(int newState, long time) {
        state = newState;
        lastFrameTime = time;
    }

    public int getFrame() {
        return state >> 8 & 0xFF;
    }

    public int getSequence() {
        return (state & 0xFC) >> 2;
    }

    public int getPlaying() {
        return (state & 2) >> 1;
    }

    public int setSequence(int seq, int playing, int loopFlag, boolean stopOnEnd) {
        int curSeq = (state & 0xFC) >> 2;
        int curPlaying = (state & 2) >> 1;
        // Only a change of sequence or playing bit restarts, so repeating the call each tick does
        // not reset it. With frames[2] holding first frame 3, setSequence(2, 1, 1, false) gives 3
        // << 8 | 2 << 2 | 1 << 1 | 1 = 779.
        if (curSeq != seq || curPlaying != playing) {
            if (playing == 1) {
                lastFrameTime = System.currentTimeMillis();
            }
            state = (frames[seq] >> 8 & 0xFF) << 8 | seq << 2 | playing << 1 | loopFlag;
            this.stopOnEnd = stopOnEnd;
        }
        return state;
    }

    public void advance() {
        int seq = (state & 0xFC) >> 2;
        if (seq < frames.length && (state & 2) == 2) {
            long now = System.currentTimeMillis();
            int delay = frames[seq] >> 16 & 0xFF;
            if (now - lastFrameTime > delay) {
                // With a 100 ms delay and 250 ms elapsed, steps is 2; the leftover 50 ms is
                // dropped.
                int steps = (int) ((now - lastFrameTime) / delay);
                lastFrameTime = now;
                int frame = (state >> 8 & 0xFF) + steps;
                if (frame > (frames[seq] & 0xFF)) {
                    // A looping sequence restarts at its first frame; otherwise the frame is kept,
                    // unless stopOnEnd clears the state.
                    if ((state & 1) != 1) {
                        if (stopOnEnd) {
                            state = 0;
                        }
                        return;
                    }
                    frame = frames[seq] >> 8 & 0xFF;
                }
                state = frame << 8 | state & 0xFF;
            }
        }
    }

    public void draw(Graphics graphics, Image image, int x, int y, boolean flip) {
        int frame;
        int frameW;
        int frameH;
        int width;
        int cols;
        int col;
        int row;
        if (image == null) {
            return;
        }
        frame = state >> 8 & 0xFF;
        frameW = frameSize >> 16;
        frameH = frameSize & 0xFFFF;
        width = image.getWidth();
        // Frames run left to right, then down: a 96 px sheet of 24 px cells puts frame 5 at column
        // 1, row 1.
        cols = width / frameW;
        col = frame % cols;
        row = frame / cols;
        if (x > -frameW && y > -frameH && x < GameCanvas.screenWidth && y < GameCanvas.screenHeight) {
            // The clip is pulled to the screen edge and shrunk by the overhang: a 24 px cell at x
            // = -10 keeps 14 px.
            if (x < 0 && y < 0) {
                graphics.setClip(0, 0, frameW + x, frameH + y);
            } else if (x < 0) {
                graphics.setClip(0, y, frameW + x, frameH);
            } else if (y < 0) {
                graphics.setClip(x, 0, frameW, frameH + y);
            } else {
                graphics.setClip(x, y, frameW, frameH);
            }
            int drawX;
            // Mirroring reverses the columns, so cell col starts at width - (col + 1) * frameW: in
            // a 96 px sheet of 24 px cells, column 1 starts at 48.
            if (mirrored != flip) {
                drawX = x - (width - (offset >> 16) - (col + 1) * frameW);
            } else {
                drawX = x - (col * frameW + (offset >> 16));
            }
            int drawY = y - (row * frameH + (offset & 0xFFFF));
            // Drawn mirrored exactly when mirrored and flip differ.
            if (flip) {
                if (!mirrored) {
                    graphics.drawRegion(image, 0, 0, width, image.getHeight(), Sprite.TRANS_MIRROR, drawX, drawY, Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.drawImage(image, drawX, drawY, Graphics.LEFT | Graphics.TOP);
                }
            } else if (mirrored) {
                graphics.drawRegion(image, 0, 0, width, image.getHeight(), Sprite.TRANS_MIRROR, drawX, drawY, Graphics.LEFT | Graphics.TOP);
            } else {
                graphics.drawImage(image, drawX, drawY, Graphics.LEFT | Graphics.TOP);
            }
        }
    }
}
