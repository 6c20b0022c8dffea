package monitor;

/**
 * What the monitoring SDK collects once it is started: performance traces (app start, screen
 * rendering, network requests) and analytics events. Both are on by default.
 */
public final class ImConfig {

    private final boolean performanceEnabled;
    private final boolean analyticsEnabled;

    private ImConfig(Builder builder) {
        this.performanceEnabled = builder.performanceEnabled;
        this.analyticsEnabled = builder.analyticsEnabled;
    }

    boolean isPerformanceEnabled() {
        return performanceEnabled;
    }

    boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    public static final class Builder {
        private boolean performanceEnabled = true;
        private boolean analyticsEnabled = true;

        public ImConfig build() {
            return new ImConfig(this);
        }
    }
}
