import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class WatchListTest {

    @TempDir
    Path dir;

    @Test
    public void eachStockGetsItsOwnResultAndMissingFilesDoNotStopTheRun() throws Exception {
        MainTest.writeCsv(dir, "2330", 650, 15);   // its backtest ends holding a position
        MainTest.writeCsv(dir, "2882", 600, 15);   // no 601st row: nothing is printed for it
        MainTest.writeCsv(dir, "3008", 650, 13);   // its newest day is an upward crossing

        // No arguments runs the whole watch list; a missing 1558.csv only prints its path and the
        // run goes on.
        List<String> all = Arrays.asList(MainTest.run(dir));

        assertTrue(all.contains("path = " + dir.resolve("1558.csv")));
        assertTrue(all.contains("3008 buy sign"));
        List<String> results = all.stream().filter(l -> l.startsWith("totalEarn")).collect(Collectors.toList());
        // 3008 first: its backtest, unlike that of 2330, leaves no position open for the next run
        String[] alone3008 = MainTest.run(dir, "3008");
        String[] alone2330 = MainTest.run(dir, "2330");
        // Results come in watch-list order, 2330 before 3008, each equal to that stock's run
        // alone.
        assertEquals(List.of(alone2330[alone2330.length - 1], alone3008[alone3008.length - 1]), results);
    }
}
