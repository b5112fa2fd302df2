/*
 * Holds one network check result as plain mutable state: base latency, TTL and loss set by the
 * three-argument constructor, download figures, liveness flags, and several code, delay and
 * message groups for separate probes. Every field has a getter and setter that only read or write
 * it, with no checks. Callers fill in what they measured and read everything else as its declared
 * default. Fields are package-private, so classes in the same package may also use them directly.
 */
package com.galtenor.kxqp.proxy.netwatch.bean;

public class RecordNetDataBean {

    /**
     * Set by the three-argument constructor; the no-argument constructor leaves delay, ttl and
     * packageLoseRate at 0.
     */
    float delay;
    int ttl;
    float packageLoseRate;
    /**
     * Reached through getAveDownload/setAveDownload; max_download below is a long while this one
     * is a float.
     */
    float ave_download;
    long max_download;
    /**
     * This flag, vpnOpened and bgProcessRunning all start as true, so a record nobody updates
     * reads as alive and running rather than failed.
     */
    boolean sslocal_alive = true;
    /**
     * Each probe keeps a code, delay and message group starting at 0, 0 and "", so an untouched
     * probe reports code 0 with an empty message. Its message getter returns a non-null string
     * unless a setter stores null.
     */
    int fullLinkGameCode = 0;
    float fullLinkGameDelay = 0;
    String fullLinkGameErrMsg = "";

    int fullLinkLoginCode = 0;
    float fullLinkLoginDelay = 0;
    String fullLinkLoginErrMsg = "";

    int fullLinkDownCode = 0;
    float fullLinkDownDelay = 0;
    String fullLinkDownErrMsg = "";

    /**
     * Same code, delay and message layout as the fullLink groups above.
     */
    int byPassDownCode = 0;
    float byPassDownDelay = 0;
    String byPassDownErrMsg = "";

    /**
     * Starts as "" like the other message fields; setSslocalConnectEx replaces it wholesale.
     */
    String sslocalConnectEx = "";

     /**
     * https://baidu.com延迟
     */
    float errBaiduDelay = 0;

    /**
     * https://baidu.com丢包率
     */
    float errBaiduLossRate = 0;

    /**
     * 国内节点延迟
     */
    float errDomesticNodeDelay = 0;

    /**
     * 国内节点丢包率
     */
    float errDomesticNodeLossRate = 0;

    boolean vpnOpened = true;

    /**
     * 检测时服务进程有没有被关掉
     */
    boolean bgProcessRunning = true;

    /**
     * Fills only the three base measurements; all other fields keep their declared defaults, for
     * example isSslocalAlive() is true and getFullLinkGameCode() is 0 until set.
     */
    public RecordNetDataBean(float delay, int ttl, float packageLoseRate) {
        this.delay = delay;
        this.ttl = ttl;
        this.packageLoseRate = packageLoseRate;

    }

    /**
     * Accessor names drop the field's underscore: this pair covers ave_download, and
     * getMaxDownload/setMaxDownload cover max_download.
     */
    public float getAveDownload() {
        return ave_download;
    }

    public int getByPassDownCode() {
        return byPassDownCode;
    }

    public float getByPassDownDelay() {
        return byPassDownDelay;
    }

    public String getByPassDownErrMsg() {
        return byPassDownErrMsg;
    }

    public float getDelay() {
        return delay;
    }

    public float getErrBaiduDelay() {
        return errBaiduDelay;
    }

    public float getErrBaiduLossRate() {
        return errBaiduLossRate;
    }

    public float getErrDomesticNodeDelay() {
        return errDomesticNodeDelay;
    }

    public float getErrDomesticNodeLossRate() {
        return errDomesticNodeLossRate;
    }

    public int getFullLinkDownCode() {
        return fullLinkDownCode;
    }

    public float getFullLinkDownDelay() {
        return fullLinkDownDelay;
    }

    public String getFullLinkDownErrMsg() {
        return fullLinkDownErrMsg;
    }

    public int getFullLinkGameCode() {
        return fullLinkGameCode;
    }

    public float getFullLinkGameDelay() {
        return fullLinkGameDelay;
    }

    public String getFullLinkGameErrMsg() {
        return fullLinkGameErrMsg;
    }

    public int getFullLinkLoginCode() {
        return fullLinkLoginCode;
    }

    public float getFullLinkLoginDelay() {
        return fullLinkLoginDelay;
    }

    public String getFullLinkLoginErrMsg() {
        return fullLinkLoginErrMsg;
    }

    public long getMaxDownload() {
        return max_download;
    }

    public float getPackageLoseRate() {
        return packageLoseRate;
    }

    public String getSslocalConnectEx() {
        return sslocalConnectEx;
    }

    public int getTtl() {
        return ttl;
    }

    public boolean isBgProcessRunning() {
        return bgProcessRunning;
    }

    /**
     * Reads sslocal_alive; the camel-case accessor name differs from the underscore field name.
     */
    public boolean isSslocalAlive() {
        return sslocal_alive;
    }

    public boolean isVpnOpened() {
        return vpnOpened;
    }

    public void setAveDownload(float ave_download) {
        this.ave_download = ave_download;
    }

    public void setBgProcessRunning(boolean bgProcessRunning) {
        this.bgProcessRunning = bgProcessRunning;
    }

    public void setByPassDownCode(int byPassDownCode) {
        this.byPassDownCode = byPassDownCode;
    }

    public void setByPassDownDelay(float byPassDownDelay) {
        this.byPassDownDelay = byPassDownDelay;
    }

    public void setByPassDownErrMsg(String byPassDownErrMsg) {
        this.byPassDownErrMsg = byPassDownErrMsg;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public void setErrBaiduDelay(float errBaiduDelay) {
        this.errBaiduDelay = errBaiduDelay;
    }

    public void setErrBaiduLossRate(float errBaiduLossRate) {
        this.errBaiduLossRate = errBaiduLossRate;
    }

    public void setErrDomesticNodeDelay(float errDomesticNodeDelay) {
        this.errDomesticNodeDelay = errDomesticNodeDelay;
    }

    public void setErrDomesticNodeLossRate(float errDomesticNodeLossRate) {
        this.errDomesticNodeLossRate = errDomesticNodeLossRate;
    }

    public void setFullLinkDownCode(int fullLinkDownCode) {
        this.fullLinkDownCode = fullLinkDownCode;
    }

    public void setFullLinkDownDelay(float fullLinkDownDelay) {
        this.fullLinkDownDelay = fullLinkDownDelay;
    }

    public void setFullLinkDownErrMsg(String fullLinkDownErrMsg) {
        this.fullLinkDownErrMsg = fullLinkDownErrMsg;
    }

    public void setFullLinkGameCode(int fullLinkGameCode) {
        this.fullLinkGameCode = fullLinkGameCode;
    }

    public void setFullLinkGameDelay(float fullLinkGameDelay) {
        this.fullLinkGameDelay = fullLinkGameDelay;
    }

    public void setFullLinkGameErrMsg(String fullLinkGameErrMsg) {
        this.fullLinkGameErrMsg = fullLinkGameErrMsg;
    }

    public void setFullLinkLoginCode(int fullLinkLoginCode) {
        this.fullLinkLoginCode = fullLinkLoginCode;
    }

    public void setFullLinkLoginDelay(float fullLinkLoginDelay) {
        this.fullLinkLoginDelay = fullLinkLoginDelay;
    }

    public void setFullLinkLoginErrMsg(String fullLinkLoginErrMsg) {
        this.fullLinkLoginErrMsg = fullLinkLoginErrMsg;
    }

    public void setMaxDownload(long max_download) {
        this.max_download = max_download;
    }

    public void setPackageLoseRate(float packageLoseRate) {
        this.packageLoseRate = packageLoseRate;
    }

    public void setSslocalAlive(boolean sslocal_alive) {
        this.sslocal_alive = sslocal_alive;
    }

    public void setSslocalConnectEx(String sslocalConnectEx) {
        this.sslocalConnectEx = sslocalConnectEx;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setVpnOpened(boolean vpnOpened) {
        this.vpnOpened = vpnOpened;
    }

    /**
     * No-argument form for callers that fill every value through setters; delay, ttl and
     * packageLoseRate stay 0 here.
     */
    public RecordNetDataBean() {

    }



}
