/*
 * Base for YubiKey applications whose operations depend on version: subclasses supply getVersion,
 * isSupported asks a YubiKeyFeature about it, and checkSupported turns a negative answer into an
 * UnsupportedOperationException with the feature's message.
 */
package app.yubikey;

import java.io.Closeable;

import com.yubico.yubikit.core.Version;

/**
 * 实现YubiKey的应用协议的基类.
 */
public abstract class YubiKeyApplication<T extends YubiKeyApplication<T>> implements Closeable {
    /**
     * 返回应用程序的版本.
     */
    public abstract Version getVersion();

    /**
     * 检查此应用程序是否支持这个功能.
     * @return true当且仅当支持此功能
     */
    public boolean isSupported(YubiKeyFeature<T> feature) {
        return feature.isSupported(getVersion());
    }

    /**
     * 如果此特性不受支持，则抛出操作不受支持异常.
     *
     */
    protected void checkSupported(YubiKeyFeature<T> feature) {
        if (!isSupported(feature)) {
            throw new UnsupportedOperationException(feature.getMessage());
        }
    }
}
