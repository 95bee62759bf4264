/*
 * Holds a 16 px tile grid, its start and goal points and rectangular regions, and draws the part
 * in view over a backdrop. load reads the grid and the rest from a stream, while loadBackground
 * supplies one image holding both the screen-sized backdrop and the tile graphics, so it must run
 * before render. scrollX and scrollY are fixed-point offsets kept at or below 0; update, scrollBy
 * and clampScroll move them and then recompute the first visible row and column, which render
 * starts from.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
    public int scrollX;
    public int scrollY;
    public int velocityX;
    public int velocityY;
    public byte rowCount;
    public byte colCount;
    public int pixelWidth;
    public int pixelHeight;
    private final byte visibleRows;
    private final byte visibleCols;
    private byte firstRow;
    private byte firstCol;
    /**
     * Lowest scroll that scrollBy and clampScroll allow, set in load 10 px short of the limit
     * update applies.
     */
    private int minX;
    private int minY;
    /**
     * Fixed-point screen band that clampScroll keeps a position inside: 20 px from the sides, 48
     * px from top and bottom.
     */
    private final int leftBound;
    private final int rightBound;
    private final int topBound;
    private final int bottomBound;
    public byte[][] tileIndex;
    public byte[][] tileFlags;
    public int goalX;
    public int goalY;
    public int playerX;
    public int playerY;
    /**
     * Static, so every instance shares the column count of the last background loaded.
     */
    private static byte tilesPerRow;
    public int regionCount;
    /**
     * Per region, entries 0 to 3 are min y, min x, max y and max x as findRegion reads them.
     */
    public int[][] regions;
    public Image background;

    public TileMap(int width, int height) {
        // Tiles spanning the screen height: 208 px gives 208 / 16 + 2 = 15, the extra two covering
        // partly visible tiles at both edges. visibleCols does the same across the width.
        visibleRows = (byte) (height / 16 + 2);
        visibleCols = (byte) (width / 16 + 2);
        leftBound = Golf.toFixed(20);
        rightBound = Golf.toFixed(width - 20);
        topBound = Golf.toFixed(48);
        bottomBound = Golf.toFixed(height - 48);
    }

    public void loadBackground(int bg) {
        // The old image is released before the new one is created, so both are not referenced
        // during loading.
        background = null;
        System.gc();
        try {
            background = Image.createImage("/bg" + bg + ".png");
        } catch (Exception e) {
            throw new RuntimeException("Background " + bg + ": " + e);
        }
        // A 176 px wide image gives 11 tiles per row of the tile area.
        tilesPerRow = (byte) (background.getWidth() / 16);
    }

    public void load(DataInputStream stream) throws Exception {
        tileIndex = null;
        tileFlags = null;
        System.gc();
        // The leading short is read and discarded.
        stream.readShort();
        rowCount = stream.readByte();
        colCount = stream.readByte();
        tileIndex = new byte[rowCount][colCount];
        tileFlags = new byte[rowCount][colCount];
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < colCount; col++) {
                // Upper five bits: tile index; lower three bits: flags (7 marks the start).
                int raw = stream.readByte() & 0xFF;
                tileIndex[row][col] = (byte) Math.abs(raw >> 3);
                tileFlags[row][col] = (byte) (raw & 7);
                // The start point is the tile's center horizontally and its top vertically: column
                // 3, row 5 gives 56 and 80 px in fixed point.
                if (tileFlags[row][col] == 7) {
                    playerX = Golf.toFixed(col * 16 + 8);
                    playerY = Golf.toFixed(row * 16);
                }
            }
        }
        // Goal row is read before goal column; row 5 puts goalY at 6 * 16 - 4 = 92 px, four pixels
        // above the row's bottom.
        goalY = Golf.toFixed((stream.readByte() + 1) * 16 - 4);
        goalX = Golf.toFixed(stream.readByte() * 16 + 8);
        regionCount = stream.readByte();
        // With no regions the array is not reallocated, and findRegion's loop does not run.
        if (regionCount > 0) {
            regions = new int[regionCount][6];
            for (int r = 0; r < regionCount; r++) {
                // Six-bit fields: the int carries the first four entries from high to low, the
                // short the last two.
                int packed = stream.readInt();
                regions[r][0] = packed >> 18 & 0x3F;
                regions[r][1] = packed >> 12 & 0x3F;
                regions[r][2] = packed >> 6 & 0x3F;
                regions[r][3] = packed & 0x3F;
                short packedShort = stream.readShort();
                regions[r][4] = packedShort >> 6 & 0x3F;
                regions[r][5] = packedShort & 0x3F;
            }
        }
        pixelWidth = colCount * 16;
        pixelHeight = rowCount * 16;
        // A 176 px screen over a 320 px map gives minX of toFixed(-134).
        minX = Golf.toFixed(GameCanvas.screenWidth - pixelWidth + 10);
        minY = Golf.toFixed(GameCanvas.screenHeight - pixelHeight + 10);
        velocityY = 0;
        velocityX = 0;
        scrollY = 0;
        scrollX = 0;
    }

    /**
     * Returns the first region whose inclusive box holds x, y, so overlaps resolve by order; -1
     * when none does.
     */
    public int findRegion(int x, int y) {
        for (int r = 0; r < regionCount; r++) {
            if (y >= regions[r][0] && y <= regions[r][2]) {
                if (x >= regions[r][1] && x <= regions[r][3]) {
                    return r;
                }
            }
        }
        return -1;
    }

    private void updateFirstTile() {
        // Scroll offsets are never positive, so abs() yields the pixel distance. firstCol is
        // derived from the horizontal offset and firstRow from the vertical one: scrollX of -40 px
        // makes firstCol 2.
        firstCol = (byte) Math.abs(Golf.toInt(scrollX) / 16);
        firstRow = (byte) Math.abs(Golf.toInt(scrollY) / 16);
    }

    public void update() {
        scrollX += velocityX;
        // Kept within [screen size - map size, 0]: a 176 px screen over a 320 px map keeps scrollX
        // between toFixed(-144) and 0.
        if (scrollX > 0) {
            scrollX = 0;
        }
        if (scrollX < Golf.toFixed(GameCanvas.screenWidth - pixelWidth)) {
            scrollX = Golf.toFixed(GameCanvas.screenWidth - pixelWidth);
        }
        scrollY += velocityY;
        if (scrollY > 0) {
            scrollY = 0;
        }
        if (scrollY < Golf.toFixed(GameCanvas.screenHeight - pixelHeight)) {
            scrollY = Golf.toFixed(GameCanvas.screenHeight - pixelHeight);
        }
        updateFirstTile();
    }

    /**
     * Moves scrollX 10 px per call toward a limit set by pos and extent, returning true once it
     * arrives. Forward, the limit is pos + toFixed(screenWidth - 20 - extent), capped at 0; in
     * reverse it is pos - toFixed(extent - 20), floored at minX.
     */
    public boolean scrollBy(int pos, int extent, boolean reverse) {
        boolean reached = false;
        if (reverse) {
            int limit = pos - (Golf.toFixed(GameCanvas.screenWidth - 40) - Golf.toFixed(GameCanvas.screenWidth - 20 - extent));
            if (limit < minX) {
                limit = minX;
            }
            scrollX -= Golf.toFixed(10);
            if (scrollX <= limit) {
                scrollX = limit;
                reached = true;
            }
        } else {
            int limit = pos + (Golf.toFixed(GameCanvas.screenWidth - 40) - Golf.toFixed(extent - 20));
            if (limit > 0) {
                limit = 0;
            }
            scrollX += Golf.toFixed(10);
            if (scrollX >= limit) {
                scrollX = limit;
                reached = true;
            }
        }
        updateFirstTile();
        return reached;
    }

    /**
     * In reverse mode scrollX is set so x lands exactly on the left margin when pivot is at most
     * 90 in fixed point, else on the right one. Otherwise x and y move only when outside the bound
     * band, just far enough to sit on it: on a 176 px screen, x at 190 px with scrollX 0 gives
     * scrollX -34 px. Results stay within [minX or minY, 0].
     */
    public void clampScroll(int x, int y, int pivot, boolean reverse) {
        if (reverse) {
            int edge;
            if (pivot <= Golf.toFixed(90)) {
                edge = Golf.toFixed(20);
            } else {
                edge = Golf.toFixed(GameCanvas.screenWidth - 20);
            }
            scrollX -= scrollX + x - edge;
            if (scrollX < minX) {
                scrollX = minX;
            } else if (scrollX > 0) {
                scrollX = 0;
            }
        } else if (scrollX + x > rightBound) {
            scrollX -= scrollX + x - rightBound;
            if (scrollX < minX) {
                scrollX = minX;
            }
        } else if (scrollX + x < leftBound) {
            scrollX += leftBound - (x + scrollX);
            if (scrollX > 0) {
                scrollX = 0;
            }
        }
        if (scrollY + y > bottomBound) {
            scrollY -= scrollY + y - bottomBound;
            if (scrollY < minY) {
                scrollY = minY;
            }
        } else if (scrollY + y < topBound) {
            scrollY += topBound - (y + scrollY);
            if (scrollY > 0) {
                scrollY = 0;
            }
        }
        updateFirstTile();
    }

    public void render(Graphics graphics) {
        int startX = Golf.toInt(scrollX);
        int startY = Golf.toInt(scrollY);
        // The visible counts can run past the map, so the end row and column are cut to its size.
        int endRow = firstRow + visibleRows;
        int endCol = firstCol + visibleCols;
        if (endRow > rowCount) {
            endRow = rowCount;
        }
        if (endCol > colCount) {
            endCol = colCount;
        }
        // Tile graphics sit below the screen-sized backdrop in the same image.
        int viewY = GameCanvas.screenHeight;
        // Outer loop walks across the screen from firstCol and inner loop walks down from
        // firstRow, so tiles are read as tileIndex[row][col], matching load().
        int drawX = startX + (firstCol << 4);
        graphics.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
        for (int col = firstCol; col < endCol; col++) {
            int cellY = startY + (firstRow << 4);
            for (int row = firstRow; row < endRow; row++) {
                if (tileIndex[row][col] != 0) {
                    // Tiles are laid out tilesPerRow to a row: with 11 per row, index 13 comes
                    // from column 2, row 1, at 32, 16 px.
                    int srcX = tileIndex[row][col] % tilesPerRow << 4;
                    int srcY = tileIndex[row][col] / tilesPerRow << 4;
                    // Clipping to one cell and offsetting the whole image draws just that tile;
                    // index 0 cells are skipped, leaving the backdrop.
                    graphics.setClip(drawX, cellY, 16, 16);
                    graphics.drawImage(background, drawX - srcX, cellY - srcY - viewY, Graphics.LEFT | Graphics.TOP);
                }
                cellY += 16;
            }
            drawX += 16;
        }
    }
}
