/*
 * Unit test pinning MathUtils.scaleToInt to truncation toward zero for both signs.
 */
package app.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilsTest {

    @Test
    public void scaleToIntTruncatesTowardZero() {
        // 5 × 1.5 = 7.5 becomes 7 and −5 × 1.5 = −7.5 becomes −7, so the result is truncated
        // rather than floored, which would give −8.
        assertEquals(7, MathUtils.scaleToInt(5, 1.5f));
        assertEquals(-7, MathUtils.scaleToInt(-5, 1.5f));
    }
}
