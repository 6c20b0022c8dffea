/*
 * Checks YubiKeyApplication's version gate for a feature that needs 5.3.0. Newer versions pass and
 * version 0.0.1 passes as unknown. Older versions fail, and checkSupported throws with a message
 * naming the feature and the required version.
 */
package app.yubikey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.yubico.yubikit.core.Version;

import org.junit.Test;

public class YubiKeyFeatureCheckTest {

    /** A key application as its callers make one: it reports the version the key gave. */
    static final class KeyApplication extends YubiKeyApplication<KeyApplication> {
        private final Version version;

        KeyApplication(int major, int minor, int build) {
            version = new Version(major, minor, build);
        }

        @Override
        public Version getVersion() {
            return version;
        }

        /**
         * Calls checkSupported, which throws UnsupportedOperationException for a feature the key's
         * version lacks.
         */
        void require(YubiKeyFeature<KeyApplication> feature) {
            checkSupported(feature);
        }

        @Override
        public void close() {
        }
    }

    /**
     * Signing needs 5.3.0 or later: for example, 5.4.2 passes and 5.2.7 fails.
     */
    private static final YubiKeyFeature<KeyApplication> SIGNING =
            new YubiKeyFeature.VersionedFeature<>("Signing", 5, 3, 0);

    @Test
    public void aFeatureNeedsItsVersionAndAnUnknownVersionPasses() {
        assertTrue(new KeyApplication(5, 4, 2).isSupported(SIGNING));
        // Version 0.0.1 stands for a key whose version is unknown, and it is let through.
        assertTrue(new KeyApplication(0, 0, 1).isSupported(SIGNING));
        KeyApplication old = new KeyApplication(5, 2, 7);
        assertFalse(old.isSupported(SIGNING));
        UnsupportedOperationException e = assertThrows(UnsupportedOperationException.class, () -> old.require(SIGNING));
        assertEquals("Signing requires YubiKey 5.3.0 or later", e.getMessage());
    }
}
