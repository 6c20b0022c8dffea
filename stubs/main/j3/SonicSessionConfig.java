// Stand-in for VasSonic (renamed package j3, as the callers import it), which no registry here serves: the options of
// a session, built with SonicSessionConfig.Builder (b = whether the session may serve the page itself).
package j3;

public class SonicSessionConfig {
    final boolean supportLocalServer;

    private SonicSessionConfig(boolean supportLocalServer) {
        this.supportLocalServer = supportLocalServer;
    }

    public static class Builder {
        private boolean supportLocalServer;

        public Builder b(boolean supportLocalServer) {
            this.supportLocalServer = supportLocalServer;
            return this;
        }

        public SonicSessionConfig build() {
            return new SonicSessionConfig(supportLocalServer);
        }
    }
}
