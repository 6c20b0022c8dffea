package app.floatenum;

/**
 * When a float window may show with respect to the app being in the foreground or the background.
 * ALL_TIME keeps it showing in both, over the app's own screens and over other apps.
 */
public enum FloatShowPolicy {
    ALL_TIME
}
