import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class UniOscTest {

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
        assertEquals(signChanges(wave, 250), signChanges(ret, 250), 1);
    }
}
