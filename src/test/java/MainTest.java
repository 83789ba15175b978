/*
 * Backtests Main end to end on a synthetic price file. writeCsv builds a CSV of swinging closes,
 * and run sets the tsec.data property to the temporary directory, calls Main.main with standard
 * output captured and returns the printed lines. The test then checks the buy and sell log lines
 * and the closing totals line.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MainTest {

    @TempDir
    Path dataDir;

    /**
     * Sine of period 37 days around 100 with amplitude 10, plus a drift of 0.01 per day; t = 0
     * with phase 0 gives 100.
     */
    private static double close(int t, double phase) {
        return 100 + 10 * Math.sin(2 * Math.PI * (t + phase) / 37) + 0.01 * t;
    }

    // Writes CODE.csv, newest day first: a swinging close price, with a Volume 0 row after the 5th day.
    static void writeCsv(Path dir, String code, int rows, double phase) throws Exception {
        StringBuilder csv = new StringBuilder();
        for (int k = 0; k < rows; k++) {
            // Row k gets day t = rows - k, so with 650 rows the first row is day 650 and the last
            // is day 1.
            int t = rows - k;
            double close = close(t, phase);
            double prevClose = close(t - 1, phase);
            // Open sits 0.2 beyond the previous close, in the direction of that day's move.
            double open = prevClose + (close > prevClose ? 0.2 : -0.2);
            csv.append(String.format(Locale.ROOT, "d%04d,1000,100000,%.2f,%.2f,%.2f,%.2f,+,50%n", k, open,
                    Math.max(open, close) + 0.5, Math.min(open, close) - 0.5, close));
            if (k == 4) {
                csv.append("zero-volume,0,0,--,--,--,--, ,0\n");
            }
        }
        Files.writeString(dir.resolve(code + ".csv"), csv);
    }

    static String[] run(Path dir, String... args) throws Exception {
        System.setProperty("tsec.data", dir.toString());
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Restoring System.out in finally keeps a failing run from leaving output redirected for
        // later tests.
        System.setOut(new PrintStream(buffer, true));
        try {
            Main.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString().split("\\R");
    }

    @Test
    public void singleStockLogsEachDayAndTotals() throws Exception {
        writeCsv(dataDir, "2330", 650, 0);
        String[] lines = run(dataDir, "2330");

        long buys = Arrays.stream(lines).filter(l -> l.contains("  buying  ")).count();
        assertTrue(buys > 1);
        assertTrue(Arrays.stream(lines).anyMatch(l -> l.contains("  selling")));
        assertFalse(Arrays.stream(lines).anyMatch(l -> l.contains("zero-volume")));
        // times must equal the number of buying lines counted above.
        assertTrue(lines[lines.length - 1].matches("totalEarn = -?[0-9.]+ , times = " + buys), lines[lines.length - 1]);
    }
}
