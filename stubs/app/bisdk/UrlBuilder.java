/*
 * Stand-in for the BI analytics SDK (ByteDance AppLog under the names app.bisdk.*), which no
 * registry here serves: a plain stand-in that keeps what it is given (see BiSdk).
 */
package app.bisdk;

/** The SDK's server address (the host it would report to). */
public final class UrlBuilder {
    public final String domain;
    public final String[] sendUrls;

    private UrlBuilder(String domain, String[] sendUrls) {
        this.domain = domain;
        this.sendUrls = sendUrls;
    }

    public static UrlBuilder build(String domain, String[] sendUrls) {
        return new UrlBuilder(domain, sendUrls);
    }
}
