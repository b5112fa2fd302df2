/*
 * Posts statistics records to collector endpoints over HTTP. send picks a URL from the record's
 * function id and debug mode, opens a configured POST connection and stores it in the connection
 * field. It then calls the subclass's process method, which is expected to use that stored
 * connection. The endpoint URLs are mutable statics that the replace methods rewrite for every
 * instance. The versionTwo flag persists across calls on the same instance.
 */
package app.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.staticslio.StatisticsManager;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import app.stats.BaseBean;
import app.stats.SecureNetRequest;

import util.AppUtil;

public abstract class BaseConnectHandle {

    /**
     * These endpoints are static and not final, so a replace call changes them for all handles.
     */
    public static String functionDataUrl = "http://collector.example/functiondata.php";
    public static String testUserDataUrl = "http://203.0.113.17:8019/userdata.php";
    public static String userDataUrl = "http://collector.example/userdata.php";
    public static String newUserUrl = "http://collector.example/newuser.php";
    public static String testMultiAddUrl = "http://203.0.113.95:8007/multiaddata.php";
    public static String multiAddUrl = "http://collector.example/multiaddata.php";
    public static String behaveCountUrl = "http://collector.example/daBehaveCount.php";

    public boolean versionTwo = false;


    public HttpURLConnection connection;

    public Context context;

    public BaseConnectHandle(Context context) {
        this.context = context;
    }

    public static String replaceDomainName(String src, String dest){
        AppUtil.logInfo("BaseConnectHandle","replaceDomainName: start = " + src + ", " +dest);
        if (!TextUtils.isEmpty(src)) {
            try {
                int i = src.indexOf("://");
                String start_sub = src.substring(i + 3);
                AppUtil.logInfo("BaseConnectHandle","replaceDomainName tempUrl = " + start_sub);
                int j = start_sub.indexOf("/");
                String host_and_port = start_sub.substring(0, j);
                // String.replace substitutes every occurrence of the host text, not only the
                // first.
                src = src.replace(host_and_port, dest);
                AppUtil.logInfo("BaseConnectHandle","replaceDomainName: handle = " + i +", " + j);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppUtil.logInfo("BaseConnectHandle","replaceDomainName: end = " + src);
        return src;
    }

    public static String replaceNewUserDomain(String newDomain){
        newUserUrl = replaceDomainName(newUserUrl, newDomain);
        return newUserUrl;
    }

    public static String replaceUserDataDomain(String newDomain){
        userDataUrl = replaceDomainName(userDataUrl, newDomain);
        return userDataUrl;
    }

    public static String replaceMultiAddDomain(String newDomain){
        multiAddUrl = replaceDomainName(multiAddUrl, newDomain);
        return multiAddUrl;
    }

    public static String replaceBehaveCountDomain(String newDomain){
        behaveCountUrl = replaceDomainName(behaveCountUrl, newDomain);
        return behaveCountUrl;
    }

    public static String replaceFunctionDataDomain(String newDomain){
        functionDataUrl = replaceDomainName(functionDataUrl, newDomain);
        return functionDataUrl;
    }

    /**
     * Joins the data of a linked chain of beans with CRLF separators. It stops at the end of the
     * chain or at the first bean whose data is null.
     */
    public StringBuilder collectChain(BaseBean base) throws Throwable {
        StringBuilder bw = new StringBuilder(base.getData());

        base = base.getNext();
        while(base != null && base.getData() != null){
            bw.append("\r\n").append(base.getData());
            base = base.getNext();
        }
        return bw;
    }

    public boolean isVersionTwo(){
        return versionTwo;
    }

    /**
     * A return of 2 (malformed URL) skips process entirely. If process throws, the bean's state is
     * set to 2.
     */
    public void send(BaseBean base) {
        SecureNetRequest req = null;
        if(base instanceof SecureNetRequest) {
            req = (SecureNetRequest)base;
        }

        if (2 == openConnection(base.getFunId(), base.getData(), req)) {
            return;
        }

        try {
            process(base);
        } catch (Throwable th) {
            base.setState(2);
        }
    }

    // Returns 0 on success, 1 on a general error and 2 on a malformed URL.
    public int openConnection(int funId, String inputStr, SecureNetRequest request) {
        // Starting at 2 means a MalformedURLException, whose catch block sets nothing, reports 2.
        int rt = 2;
        String url = null;
        try {
            Proxy proxy = null;
            boolean discard = request != null && request.isDiscardable();
            StatisticsManager.getInstance(context);
            if (StatisticsManager.getDebugMode()) {
                // In debug mode, id 19 sets versionTwo immediately. Ids below 1000 go to a fixed
                // test endpoint. Discardable requests above 1000 use behaveCountUrl in both modes.
                if(funId == 19){
                    url = testUserDataUrl;
                    versionTwo = true;
                }else if(funId < 1000){
                    url = "http://203.0.113.17:8019/functiondata.php";
                }else if(funId > 1000){
                    if (discard) {
                        url = behaveCountUrl;
                    }else{
                        url = testMultiAddUrl;
                    }
                }
                if(AppUtil.isLogEnabled()) {AppUtil.logInfo("BaseConnectHandle", "debug build:" + url);}
            } else {
                // Ids 18 and 19 belong to the basic protocol, ids above 1000 to the av protocol.
                if(funId == 19 || funId == 18){
                    if(funId == 18)
                        url = newUserUrl;
                    else
                        url = userDataUrl;
                    if(AppUtil.isLogEnabled()) {AppUtil.logInfo("BaseConnectHandle", "basic protocol:" + url);}
                }else if(funId < 1000){
                    url = functionDataUrl;
                    if(AppUtil.isLogEnabled()) {AppUtil.logInfo("BaseConnectHandle", "non-basic protocol:" + url);}
                } else if (funId > 1000) {
                    if (discard) {
                        url = behaveCountUrl;
                    }else{
                        url = multiAddUrl;
                    }
                    if(AppUtil.isLogEnabled()) {AppUtil.logInfo("BaseConnectHandle", "av protocol:" + url);}
                }
            }
            // A proxy is set up only when connected and the network type is not 1. Type 2 uses the
            // system default proxy, and other types use the AppUtil proxy settings. Any failure
            // leaves proxy null, so the connection goes direct.
            if (AppUtil.isNetworkConnected(context) && AppUtil.getNetworkType(context) != 1) {
                try {
                    if(AppUtil.getNetworkType(context) == 2){
                        String host = android.net.Proxy.getDefaultHost();
                        int port = android.net.Proxy.getDefaultPort();
                        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                                host, port));
                    }else {
                        String host = AppUtil.getProxyHost(context);
                        int port = AppUtil.getProxyPort(context);
                        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                                host, port));
                    }
                } catch (Exception e) {
                }
            }
            // Once true, versionTwo never resets on this instance. So after one userDataUrl or
            // discardable request, every later URL from this handle gets "?ver=2".
            versionTwo = versionTwo || TextUtils.equals(userDataUrl, url) || discard;

            URL cp = new URL(url + (isVersionTwo()?"?ver=2":""));
            AppUtil.logInfo("BaseConnectHandle",cp.toString() + "\t" + isVersionTwo());
            HttpURLConnection urlConnection;
            if(proxy != null)
                urlConnection = (HttpURLConnection) cp.openConnection(proxy);
            else
                urlConnection = (HttpURLConnection) cp.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(true);
            // Connect and read each time out after 30 seconds.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection
                    .setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The field keeps only the most recent connection. process works on whatever was
            // stored here.
            connection = urlConnection;
            rt = 0;
        } catch (MalformedURLException e) {
        } catch(Exception e){
            e.printStackTrace();
            rt = 1;
        }
        return rt;
    }

    /**
     * Subclasses write the request body and read the reply through the connection field. Any
     * Throwable they raise is mapped by send to bean state 2.
     */
    public abstract void process(BaseBean base) throws  Throwable;
}
