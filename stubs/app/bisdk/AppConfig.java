/*
 * Stand-in for the BI analytics SDK (ByteDance AppLog under the names app.bisdk.*), which no
 * registry here serves: a plain stand-in that keeps what it is given (see BiSdk).
 */
package app.bisdk;

/** The settings given to BiSdk.init, kept as they are. */
public class AppConfig {
    public final String appId;
    public final String channel;
    public UrlBuilder uriConfig;
    public boolean autoStart;
    public boolean autoTrackEnabled;
    public BiLogger logger;
    public boolean customEncryptEnabled;
    public BiByteEncryptor encryptor;
    public boolean encryptAndCompress;

    public AppConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(UrlBuilder uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setAutoTrackEnabled(boolean autoTrackEnabled) {
        this.autoTrackEnabled = autoTrackEnabled;
    }

    public void setLogger(BiLogger logger) {
        this.logger = logger;
    }

    public void setCustomEncryptEnabled(boolean customEncryptEnabled) {
        this.customEncryptEnabled = customEncryptEnabled;
    }

    public void setEncryptor(BiByteEncryptor encryptor) {
        this.encryptor = encryptor;
    }

    public void setEncryptAndCompress(boolean encryptAndCompress) {
        this.encryptAndCompress = encryptAndCompress;
    }
}
