/*
 * Builds a level in memory in the form TileMap.load reads and tests the loading, region lookup and
 * scrolling. The data holds a short, the row and column counts, one byte per tile with the tile
 * index above the low three flag bits, three further bytes, and per region an int and a short.
 * Each region int packs four 6-bit fields; the findRegion results show them as first row, first
 * column, last row and last column.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

public class TileMapTest {
    TileMap map;

    /** 15 rows by 40 columns, ground on rows 12 to 14, the start on row 12 column 3, two regions. */
    @Before
    public void load() throws Exception {
        // The screen size is set here because these tests do not build a GameCanvas.
        GameCanvas.screenWidth = 176;
        GameCanvas.screenHeight = 220;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0);
        out.writeByte(15);
        out.writeByte(40);
        for (int row = 0; row < 15; row++) {
            for (int col = 0; col < 40; col++) {
                // 1 << 3 | 7 gives tile index 1 with flags 7; 2 << 3 gives index 2 with no flags.
                out.writeByte(row < 12 ? 0 : row == 12 && col == 3 ? 1 << 3 | 7 : 2 << 3);
            }
        }
        out.writeByte(11);
        out.writeByte(9);
        out.writeByte(2);
        // Rows 11 to 12, columns 5 to 7.
        out.writeInt(11 << 18 | 5 << 12 | 12 << 6 | 7);
        out.writeShort(0);
        // Rows 0 to 14, columns 6 to 30; this overlaps region 0 at columns 6 to 7 on rows 11 to
        // 12.
        out.writeInt(0 << 18 | 6 << 12 | 14 << 6 | 30);
        out.writeShort(1 << 6 | 2);
        map = new TileMap(176, 220);
        map.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    @Test
    public void loadReadsTilesStartGoalAndRegions() {
        assertEquals(15, map.rowCount);
        assertEquals(40, map.colCount);
        assertEquals(1, map.tileIndex[12][3]);
        assertEquals(7, map.tileFlags[12][3]);
        // Column 3 and row 12: 3 * 16 + 8 = 56 px and 12 * 16 = 192 px.
        assertEquals(Golf.toFixed(56), map.playerX);
        assertEquals(Golf.toFixed(192), map.playerY);
        assertEquals(Golf.toFixed(188), map.goalY);
        assertEquals(Golf.toFixed(152), map.goalX);
        assertEquals(2, map.regionCount);
        assertEquals(1, map.regions[1][4]);
        assertEquals(2, map.regions[1][5]);
    }

    @Test
    public void findRegionIsInclusiveFirstMatchFirstOrMinusOne() {
        assertEquals(0, map.findRegion(5, 11));
        // (7, 12) lies in both regions, and the first in order, 0, wins.
        assertEquals(0, map.findRegion(7, 12));
        assertEquals(1, map.findRegion(8, 12));
        assertEquals(1, map.findRegion(30, 0));
        assertEquals(-1, map.findRegion(4, 12));
        // Column 31 is one past region 1's last column.
        assertEquals(-1, map.findRegion(31, 14));
    }

    @Test
    public void scrollByMovesTenPixelsAToTheMarginWithinTheLimits() {
        // Reverse: the point at 20 px, at most to minX, 176 - 640 + 10 = -454 px.
        for (int px = -10; px > -280; px -= 10) {
            // Bringing point 300 to 20 px needs a scroll of -280 px, which takes 28 calls of 10
            // px; only the 28th reports arrival.
            assertFalse(map.scrollBy(-Golf.toFixed(300), 0, true));
            assertEquals(Golf.toFixed(px), map.scrollX);
        }
        assertTrue(map.scrollBy(-Golf.toFixed(300), 0, true));
        assertEquals(Golf.toFixed(-280), map.scrollX);
        // The target for 620 px would be -600 px, past the map's limit, so scrolling stops at -454
        // px.
        for (int i = 0; i < 18 && !map.scrollBy(-Golf.toFixed(620), 0, true); i++) {
        }
        assertEquals(Golf.toFixed(-454), map.scrollX);
        // Forward: the point at 156 px, at most to 0.
        assertFalse(map.scrollBy(-Golf.toFixed(580), 0, false));
        // The target for 580 px is 156 - 580 = -424 px, but one call moves only 10 px.
        assertEquals(Golf.toFixed(-444), map.scrollX);
        map.scrollX = Golf.toFixed(-5);
        // The target of 56 px lies beyond 0, so the scroll stops at 0 and reports arrival.
        assertTrue(map.scrollBy(-Golf.toFixed(100), 0, false));
        assertEquals(0, map.scrollX);
    }

    @Test
    public void clampScrollSnapsToTheMarginBehindTheAimOrKeepsThePointInside() {
        map.clampScroll(Golf.toFixed(300), Golf.toFixed(192), Golf.toFixed(90), true);
        assertEquals(Golf.toFixed(-280), map.scrollX);
        // 220 - 48 - 192 = -20 px, held at minY, 220 - 240 + 10 = -10 px.
        assertEquals(Golf.toFixed(-10), map.scrollY);
        map.clampScroll(Golf.toFixed(300), Golf.toFixed(192), Golf.toFixed(91), true);
        // Past 90 degrees the point goes to 156 px: 156 - 300 = -144 px.
        assertEquals(Golf.toFixed(-144), map.scrollX);
        map.clampScroll(Golf.toFixed(630), 0, 0, true);
        // 20 - 630 = -610 px is held at -454 px.
        assertEquals(Golf.toFixed(-454), map.scrollX);
        assertEquals(0, map.scrollY);
        // Without snapping, a point already inside the margins leaves the scroll at 0.
        map.clampScroll(Golf.toFixed(10), 0, 0, false);
        assertEquals(0, map.scrollX);
        map.clampScroll(Golf.toFixed(200), 0, 0, false);
        // Point 200 must not pass 156 px, so the scroll becomes 156 - 200 = -44 px.
        assertEquals(Golf.toFixed(-44), map.scrollX);
    }
}
