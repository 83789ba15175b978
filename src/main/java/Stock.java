/**
 * Plain holder of a day's date and its open, high and low prices as text.
 */
public class Stock {
    String date;
    String open;
    String high;
    String low;
}
