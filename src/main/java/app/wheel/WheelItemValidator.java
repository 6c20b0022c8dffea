package app.wheel;

/**
 * Tells WheelRecycler which item indexes are still in the wheel's visible range; the views of
 * the others are recycled.
 */
public interface WheelItemValidator {
    boolean isValid(int index);
}
