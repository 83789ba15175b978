/*
 * Checks UniOsc.UNISOC on two synthetic series. On a sine wave, an argument of 0 must give the
 * same output as 20, every value must stay in [-1, 1], and the sign changes must track the wave's.
 * After a step, the output must flip sign at a steady spacing.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class UniOscTest {

    /**
     * Counts sign flips between neighbours from index from down to 1; a zero on either side makes
     * the product 0 and is not counted.
     */
    private static int signChanges(double[] values, int from) {
        int changes = 0;
        for (int i = from; i > 0; --i) {
            if (values[i] * values[i - 1] < 0) {
                changes++;
            }
        }
        return changes;
    }

    @Test
    public void oscillatorFollowsTheTurnsOfASineWave() {
        double[] wave = new double[300];
        for (int i = 0; i < wave.length; i++) {
            wave[i] = 10 * Math.sin(2 * Math.PI * (wave.length - i) / 40);
        }
        double[] ret = UniOsc.UNISOC(wave, 0);

        assertArrayEquals(UniOsc.UNISOC(wave, 20), ret);
        for (double value : ret) {
            assertTrue(value >= -1 && value <= 1, "value " + value);
        }
        // The two counts may differ by at most 1.
        assertEquals(signChanges(wave, 250), signChanges(ret, 250), 1);
    }

    @Test
    public void afterAJumpTheOscillatorSwingsWithTheHalfPeriodOfTheBandEdge() {
        double[] jump = new double[200];
        for (int i = 0; i < jump.length; i++) {
            jump[i] = i < 150 ? 110 : 100;
        }
        double[] ret = UniOsc.UNISOC(jump, 20);

        int previous = 0;
        for (int i = 149; i > 0; --i) {
            if (ret[i] * ret[i - 1] < 0) {
                // swing period 1.414 * 20 days: a sign change every 14.14 days
                assertTrue(previous == 0 || previous - i == 14 || previous - i == 15, "sign change at " + i);
                previous = i;
            }
        }
        // The last flip must land between indices 1 and 14.
        assertTrue(previous > 0 && previous < 15, "last sign change at " + previous);
    }
}
