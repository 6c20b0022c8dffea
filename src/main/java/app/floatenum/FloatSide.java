package app.floatenum;

/**
 * Where the float window settles after a drag; RESULT_SIDE leaves it at the side it was let go
 * nearest to.
 */
public enum FloatSide {
    RESULT_SIDE
}
