/**
 * Computes a normalized oscillator over a price series. A two-pole smoothing filter is applied to
 * half the two-day price change, and the result is divided by a slowly decaying peak of its
 * magnitude, giving values between -1 and 1.
 */
public class UniOsc {

    // Filters the series from its last element back to index 0 and normalizes it by a decaying peak.
    public static double[]  UNISOC(double[] source, int BandEdge) {
        int currentbar = 1;

        final int Bars = source.length;
        double []returnvalues = new double[Bars];

        double Universal = 0;
        double prevFilt1 = 0;  
        double Peak = 0;
        double Filt = 0;
        double WhiteNoise = 0;

        //Precondition
        if (0 == BandEdge) {
            BandEdge=20;
        }

        double a1 = 0;
        double b1 = 0;
        double c2 = 0;
        double c3 = 0;
        double c1 = 0;

        // Requires a source length of at least BandEdge+2; the loop below overwrites all but the
        // last two of these zeros.
        for (int z = 1; z <= (BandEdge + 2); z++) {
            returnvalues[Bars-z] = 0;
        }


        // Starts two from the end because the input reads source[i+2].
        for (int i = Bars - 3 ; i >= 0; --i) {

            double prevWhiteNoise1 = WhiteNoise;
            double prevFilt2 = prevFilt1; 
            prevFilt1 = Filt;
            double prevPeak1 = Peak;



            WhiteNoise = (source[i] - source[i + 2]) / 2;

            // With BandEdge 20, a1 is about 0.801, b1 about 1.562, c3 about -0.641 and c1 about
            // 0.079; the three coefficients always sum to 1.
            a1 = Math.exp(-1.414 * 3.14159 / BandEdge);
            b1 = 2 * a1 * Math.cos(Math.toRadians(1.414 * 180 / BandEdge));
            c2 = b1; c3 = -a1 * a1; c1 = 1 - c2 - c3;

            Filt = c1 * (WhiteNoise + prevWhiteNoise1) / 2 + c2 * prevFilt1 + c3 * prevFilt2;
            // The first three bars have no input term and zero history, so their output is 0.
            if (currentbar == 1) {
                Filt = 0;
            }
            if (currentbar == 2) {
                Filt = c1 * 0 * (source[i] + source[i + 1]) / 2 + c2 * prevFilt1;
            }
            if (currentbar == 3) {
                Filt = c1 * 0 * (source[i] + source[i +1]) / 2 + c2 * prevFilt1 + c3 * prevFilt2;
            }


            // Peak decays by 0.9% per bar and is seeded tiny on the first bar so the division
            // never uses zero.
            Peak = .991 * prevPeak1;
            if (currentbar == 1) {
                Peak = 0.0000001;
            }


            if (Math.abs(Filt) > Peak) {
                Peak = Math.abs(Filt);
            }


            if (Peak != 0) {
                Universal = Filt / Peak;
            }

            returnvalues[i] = Universal; 
            ++currentbar;
        }
        return returnvalues;
    }
}
