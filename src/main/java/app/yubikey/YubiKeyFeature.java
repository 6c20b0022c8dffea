/*
 * Names a YubiKey feature and decides from an application version whether it is available, with a
 * message that YubiKeyApplication.checkSupported puts into its exception. VersionedFeature answers
 * by comparing against a minimum version built from major, minor and build numbers.
 */
package app.yubikey;

import com.yubico.yubikit.core.Version;

/**
 * 特定YubiKey功能的基类，其可用性取决于所使用的应用程序的版本.
 */
public abstract class YubiKeyFeature<T extends YubiKeyApplication<T>> {
    protected final String name;

    protected YubiKeyFeature(String name) {
        this.name = name;
    }

    /**
     * 基于Application的版本，是否支持此功能.
     *
     * @param version the version of the YubiKey.
     * @return true if the feature is supported.
     */
    public abstract boolean isSupported(Version version);

    protected String getMessage() {
        return String.format("%s is not supported by this YubiKey", name);
    }

    /**
     * 需要最低版本的功能.
     */
    public static class VersionedFeature<T extends YubiKeyApplication<T>> extends YubiKeyFeature<T> {
        private final Version minVersion;

        public VersionedFeature(String name, int major, int minor, int build) {
            super(name);
            this.minVersion = new Version(major, minor, build);
        }

        @Override
        protected String getMessage() {
            return String.format("%s requires YubiKey %s or later", name, minVersion);
        }

        /**
         * Example: a feature needing 4.3.0 is rejected on 4.2.5 and accepted on 4.3.0 and 5.1.0.
         */
        @Override
        public boolean isSupported(Version version) {
            // 主版本号为0时视为支持
            return (version.major == 0) || (version.compareTo(minVersion) >= 0);
        }
    }
}
