/*
 * Backtests a trading rule for each stock code. For each code it loads nonzero-volume rows from a
 * Big5-encoded CSV into shared static arrays and runs the UniOsc oscillator over the closing
 * prices. It then walks the result from the highest index down to 0, so index 0 is treated as the
 * latest day. Buys and sells on oscillator sign changes and stop levels adjust totalEarn, which is
 * printed with the buy count. All trade state lives in static fields, so it must be reset before
 * each readCSV call.
 */
import com.csvreader.CsvReader;

import java.io.IOException;
import java.nio.charset.Charset;

public class Main {

    /**
     * Default stock codes, each naming a CSV file under the data directory.
     */
    private static String observe[] = {"3474","4938","3481","2330","2303","2882","2357","1303","2883","1301","2002","2311","2317","1402","2892","2880","2801","1216","1101","1102","2382","2308","1326","2886","2891","2325","2105","2395","2408","2412","2409","1476","2207","2301","9904","2912","2354","2474","3045","2454","2881","2887","4904","2885","3008","2884","2890","6505","5880","2227","2066","2929",
            "6128","6189","1527","1558"
                                    };
    private static boolean debuglog = false;
    private static final int BandEdge = 20;
    private static final int rangeDays = 600;
    /**
     * Running extremes of highs and lows, used only in the debug print; they are not reset between
     * stocks.
     */
    private static double highest = 0, lowest = 100000;
    /**
     * Per-day arrays indexed by row order in the file; readCSV fills them and stopSign reads
     * source for closes.
     */
    private static double[] source = new double[rangeDays];
    private static String[] dates = new String[rangeDays];
    private static double[] highPrices = new double[rangeDays];
    private static double[] lowPrices = new double[rangeDays];
    private static double[] openPrices = new double[rangeDays];
    /**
     * Open price of the latest buy, compared against later closes for the decrease exit.
     */
    private static double prePrice = 0;
    private static double totalEarn = 0.;
    private static boolean buyingNow = false;
    private static int buyTimes = 0;
    /**
     * Set when an upward crossing lands on index 0, meaning a buy signal on the latest day.
     */
    private static boolean buysign = false;
    
    public static void main(String[] args) throws Exception {
        // A code given on the command line replaces the default list, and a single code turns on
        // per-day logging.
        if (args.length > 0) {
            observe = new String[1];
            observe[0] = args[0];
        }

        if (observe.length == 1) {
            debuglog = true;
        }

        for(String item : observe) {
            // Trade state is reset before each stock; the price arrays are simply overwritten by
            // the next file.
            totalEarn = 0;
            buysign = false; 
            buyingNow = false;
            buyTimes = 0;
            readCSV(item);
        }
    }

    private static void readCSV(String stock) {
        int count = 0; 
        double totalDiff = 0;

        // The data directory comes from the tsec.data system property, falling back to a fixed
        // default.
        String path = String.format("%s/%s.csv",System.getProperty("tsec.data","/home/user/gitroot/tsec/data"),stock);
        System.out.println("path = " + path);
        try {
            CsvReader products = new CsvReader(path, ',', Charset.forName("big5"));
            // Columns are named by position so each field can be read by name.
            products.setHeaders(new String[] { "Date","Volume","Money","Open","High","Low","Close","sign","Deal"});
            while (products.readRecord()) {
                String date=products.get("Date");
                String open=products.get("Open");
                String high=products.get("High");
                String low=products.get("Low");
                String close=products.get("Close");
                String volume = products.get("Volume");
                // Days with zero volume are skipped and do not count towards the window.
                if (volume.equals("0")) {
                    continue;
                }

                double dHigh = Double.valueOf(high);
                double dLow = Double.valueOf(low);

                // The window is evaluated only when a 601st usable row arrives; a file with 600 or
                // fewer such rows prints nothing but its path.
                if (count >= rangeDays) {
                    if (debuglog) System.out.println("Highest = " + highest + ", Lowest = " + lowest  + 
                            ", avg = " + (totalDiff / rangeDays));
                    double[] ret = UniOsc.UNISOC(source,BandEdge);
                    // Walks from the oldest day toward index 0; ret[i+1] is the previous day, so a
                    // sign change between the two is a crossing.
                    for (int i = ret.length - 1; i >= 0; -- i) {
                        String direction = "";
                        if (i < ret.length - 1) {
                            // The oscillator turned from positive to negative, so an open position
                            // is closed at that day's close.
                            if ((ret[i] < 0) && (ret[i+1] > 0)) {
                                if (buyingNow) {
                                    direction = "  selling  ";
                                    buyingNow = false;
                                    totalEarn += source[i];
                                }
                            } else if ((ret[i] > 0) && (ret[i+1] < 0)) {
                                // An upward crossing counts as a buy only if the close rose over
                                // the previous day and the following day (i-1) opened above this
                                // close; the buy is booked at this day's open.
                                if (( i > 0) && (openPrices[i-1] > source[i]) && (source[i] > source[i + 1])) {
                                    direction = "  buying  ";
                                    totalEarn -= openPrices[i];
                                    buyingNow = true;
                                    prePrice = openPrices[i];
                                    stopSign(i,highPrices,lowPrices);
                                    buyTimes++;
                                } else if( i == 0) {
                                    buysign = true;
                                    stopSign(i,highPrices,lowPrices);
                                }
                            } else {
                                // Without a crossing, a held position exits at the stop level when
                                // the oscillator is below 0.5, or at the close when the oscillator
                                // falls and the close is under the buy price.
                                if (buyingNow) {
                                    if (ret[i] < 0.5) {
                                        double stop = stopSign(i,highPrices,lowPrices);
                                        if (0 != stop) {
                                            direction = "  selling by stopsign ";
                                            buyingNow = false;
                                            totalEarn += stop;
                                        }
                                    } else {
                                        if ((ret[i+ 1] > ret[i]) && (source[i] < prePrice)) {
                                            direction = "  selling by decrease ";
                                            buyingNow = false;
                                            totalEarn += source[i];

                                        }
                                    }
                                }
                            }
                        }
                        if (debuglog) System.out.println(dates[i] + " = "+( Math.round(ret[i] * 100) / 100.)+ direction + "  " + 
                                source[i]);
                    }
                    // A position still open at the end is valued at the latest close.
                    if (buyingNow) totalEarn += source[0];
                    if (buysign) System.out.println(stock + " buy sign");
                    System.out.println("totalEarn = " + (Math.round(totalEarn * 100) / 100.) + " , times = " + buyTimes);
                    // Stops reading the file once the window has been evaluated.
                    break;
                }
                if (dHigh > highest) {
                    highest = dHigh;
                }
                if (dLow < lowest) {
                    lowest = dLow;
                }
                totalDiff += (dHigh - dLow);

                source[count] = Double.valueOf(close);
                dates[count] = date;
                highPrices[count] = dHigh;
                lowPrices[count] = dLow;
                openPrices[count] = Double.valueOf(open);
                count++;
            }//end of while

            products.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns a stop price from the five days before index (index+1 to index+5): the highest high
     * minus the average high-low range, but only when the close at index is below that level;
     * otherwise 0. Example: highs 10,11,12,11,10 and lows 9,10,11,10,9 give range 5, avg 1 and
     * level 11, so a close of 10.5 returns 11 and a close of 11.5 returns 0.
     */
    private static  double stopSign(int index,double[]high,double[] low) 
    {
        double ret = 0;
        double highest = 0;
        double range = 0;
        double avg = 0;
        // Index must leave five following entries in the arrays; otherwise 0 is returned.
        if (index < high.length - 6) {
            for (int i = 1; i < 6; ++i) {
                range += (high[index + i] - low[index + i]);
                // The summed range is rounded before dividing, so avg moves in steps of 0.2; only
                // the value after the fifth day is used.
                avg = Math.round(range) / 5.;
                if (high[index + i] > highest) {
                    highest = high[index + i];
                }
            }

            // Reads the static close array, while the local highest shadows the static field of
            // the same name.
            if ((source[index] < highest) && (source[index] < (highest - avg))) {
                ret = highest - avg;    
            }
        }

        return ret;
    }
}
