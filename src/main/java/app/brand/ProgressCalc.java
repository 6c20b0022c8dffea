package app.brand;

/**
 * Converts between a progress bar's scale and a media position.
 */
public final class ProgressCalc {

    private ProgressCalc() {
    }

    /**
     * {@code value / max} rounded down, e.g. progress * duration / seekBar max gives the position
     * in the media. A max of 0 or less gives 0.
     */
    public static int scale(double value, int max) {
        if (max <= 0) {
            return 0;
        }
        return (int) (value / max);
    }
}
