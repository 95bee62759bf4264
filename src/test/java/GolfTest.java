import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The fixed-point maths, 12 fractional bits. */
public class GolfTest {
    @Test
    public void fixedPointMathsIncludingNegatives() {
        assertEquals(9216, Golf.parseFixed("2.25"));
        assertEquals(-9216, Golf.parseFixed("-2.25"));
        assertEquals(-4096, Golf.parseFixed("-1"));
        assertEquals(Golf.toFixed(-3), Golf.mul(Golf.toFixed(-2), Golf.parseFixed("1.5")));
        assertEquals(Golf.parseFixed("-3.75"), Golf.mul(Golf.parseFixed("1.5"), Golf.parseFixed("-2.5")));
        assertEquals(Golf.toFixed(-2), Golf.div(Golf.toFixed(-3), Golf.parseFixed("1.5")));
        assertEquals(Golf.parseFixed("3.5"), Golf.div(Golf.toFixed(7), Golf.toFixed(2)));
        // toInt rounds half away from zero on both sides.
        assertEquals(-3, Golf.toInt(Golf.toFixed(-3)));
        assertEquals(-40, Golf.toInt(Golf.toFixed(-40)));
        assertEquals(-1, Golf.toInt(Golf.parseFixed("-1.2")));
        assertEquals(-2, Golf.toInt(Golf.parseFixed("-1.5")));
        assertEquals(2, Golf.toInt(Golf.parseFixed("1.5")));
        // Radians in fixed point; the sine table has one entry a degree.
        assertEquals(4096, Golf.sin(6434));
        assertEquals(-4096, Golf.sin(-6434));
        assertEquals(-4096, Golf.cos(12868), 41);
        assertEquals(2896, Golf.cos(-3217), 41);
        // Degrees in fixed point: 0 right, 90 up (screen y down), 180 left.
        assertEquals(Golf.toFixed(10), Golf.vectorX(10, 0));
        assertEquals(Golf.toFixed(-10), Golf.vectorY(10, Golf.toFixed(90)));
        assertEquals(Golf.toFixed(-10), Golf.vectorX(10, Golf.toFixed(180)));
        assertEquals(Golf.toFixed(5), Golf.vectorX(10, Golf.toFixed(60)), 410);
        assertEquals(Golf.toFixed(5), Golf.vectorY(10, Golf.toFixed(-30)), 410);
    }
}
