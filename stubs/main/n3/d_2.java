// Stand-in for vivo push's client options (renamed package n3, as the callers import it), which no registry here
// serves. Built with d_2.a_2: c(agree) records whether the user agreed to the privacy statement, d() builds.
package n3;

public class d_2 {
    final boolean privacyAgreed;

    private d_2(boolean privacyAgreed) {
        this.privacyAgreed = privacyAgreed;
    }

    public static class a_2 {
        private boolean privacyAgreed;

        public a_2 c(boolean agree) {
            privacyAgreed = agree;
            return this;
        }

        public d_2 d() {
            return new d_2(privacyAgreed);
        }
    }
}
