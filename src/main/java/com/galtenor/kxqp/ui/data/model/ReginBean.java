/*
 * Holds one connection target and turns it into JSON configuration strings. config keeps a
 * NodeBeanWrapper and copies its game node's address, port, method and passwords into the flat
 * fields. changeNode later swaps those fields for another valid node and records its level.
 * getOutInfo writes the flat fields as a single-server config, while getDualChanOutInfo builds a
 * multi-server config from the kept wrapper, so it needs config to have run first. Both builders
 * log their output with password values masked.
 */
package com.galtenor.kxqp.ui.data.model;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.repository.TurboRepo;
import logging.Logger;

/**
 * 节点
 */
public class ReginBean {

    public static final int TYPE_VIDEO = 1;
    /**
     * Used as remoteDns until a caller assigns another resolver; both config builders write it
     * out.
     */
    public static final String DEFAULT_REMOTE_DNS = "8.8.8.8";

    public String aclPath;
    public String dlAndLoginNode;
    public String remoteDns = DEFAULT_REMOTE_DNS;


    public String ip;
    public int sort;
    public int avail;
    public String region;
    public String port;
    public String key;
    public String user;
    public String pwd;
    /**
     * Replaced by the level passed to changeNode; config leaves it as it was.
     */
    public String nodePriority = "master"; //当前区域的线路
    public int pri;
    public int aTry;

    public float timeDelay;
    public String extUsr;
    public String extPwd;
    public int extType;
    public String extIp;
    public int extPort;
    public String groupid;
    public String outUp;
    /**
     * A null or empty value is written to JSON as "0" through getRid.
     */
    public String rid = "0";
    public String andid;
    public int appType;
    public String pkgName;
    public String appName;
    public int vip;
    public int vipgroup;
    public int udpBypass;


    public int state;

    /**
     * Set by config and read only by getDualChanOutInfo, which returns "{}" while it is null.
     */
    public NodeBeanWrapper node;

    /**
     * A null node, or one whose isValidate is false, leaves every field unchanged. The int port
     * becomes a string, so 443 becomes "443", and pwd and outUp take the node's two password
     * values.
     */
    public void changeNode(NodeBeanWrapper.NodeBean node, String level) {
        if (node != null && node.isValidate()) {
            ip = node.getIp();
            port = node.getPort() + "";
            key = node.getKey();
            pwd = node.getUp();
            outUp = node.getOutUp();
            nodePriority = level;
        }
    }

    /**
     * The wrapper must not be null, since its region is read at once. Without a game node only
     * node and region change, and ip, port, key, passwords and avail keep earlier values; with
     * one, avail becomes 1.
     */
    public void config(NodeBeanWrapper node) {
        this.node = node;
        region = this.node.getRegion();

        if (node.getGameNode() != null) {
            NodeBeanWrapper.NodeBean gameNode = node.getGameNode();

            ip = gameNode.getIp();
            port = gameNode.getPort() + "";
            key = gameNode.getKey();
            pwd = gameNode.getUp();
            outUp = gameNode.getOutUp();
            avail = 1;
        }
    }

    /**
     * Returns "{}" when node is null or has no game bean. Otherwise the servers array lists the
     * game entry first, then the download and login entries if present. If any step throws, the
     * exception is logged and the string of whatever keys were put so far is returned.
     */
    public String getDualChanOutInfo() {
        JSONObject obj = new JSONObject();
        if (node != null) {
            try {
                NodeBeanWrapper.ZSNodeBean dl = node.getZsGameValidateBean();
                NodeBeanWrapper.ZSNodeBean dlNode = node.getZsDownValidateBean();
                NodeBeanWrapper.ZSNodeBean si = node.getZsLoginValidateBean();
                if (dl != null) {
                    JSONArray jsonArray = new JSONArray();
                    JSONObject dlObj = getJsonObject(dl, "game");
                    jsonArray.put(dlObj);

                    if (dlNode != null) {
                        JSONObject dlNodeObj = getJsonObject(dlNode, "dl");
                        jsonArray.put(dlNodeObj);
                    }

                    if (si != null) {
                        JSONObject sjObj = getJsonObject(si, "si");
                        jsonArray.put(sjObj);
                    }

                    obj.put("servers", jsonArray);
                    obj.put("replicate_threshold", TurboRepo.getThreshold());
                    obj.put("replicate_count", TurboRepo.getCount());
                    obj.put("dual_chan", true);
                    obj.put("route_rules", aclPath);
                    obj.put("bind_address", "::");
                    obj.put("bind_port", 11089);
                    if (!TextUtils.isEmpty(pkgName)) {
                        obj.put("pkgName", pkgName);
                    }
                    if (!TextUtils.isEmpty(appName)) {
                        obj.put("appName", appName);
                    }
                    obj.put("rid", getRid());
                    obj.put("andid", andid);
                    obj.put("vip", vip);
                    obj.put("remoteDns", remoteDns);
                    String json = obj.toString();
                    Logger.d("zs-config", maskPasswords(json));
                    return json;
                }
            } catch (Exception e) {
                Log.e("getDualChanOutInfo", "getDualChanOutInfo: " + e, e);
            }
        }
        String json = obj.toString();
        Logger.d("zs-config", maskPasswords(json));
        return json;
    }

    /**
     * Builds one server entry; the role string, "game", "dl" or "si" here, is what tells the
     * entries in the servers array apart.
     */
    private JSONObject getJsonObject(NodeBeanWrapper.ZSNodeBean zsRole, String role) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("server", zsRole.getServer());
        obj.put("server_port", zsRole.getServerPort());
        obj.put("region", zsRole.getRegion());
        obj.put("password", zsRole.getPassword());
        obj.put("method", zsRole.getMethod());
        obj.put("role", role);
        obj.put("timeout", zsRole.getTimeout());
        return obj;
    }

    /**
     * Writes the flat fields as one server: "password" holds outUp, not pwd, and port stays a
     * string. Android's JSONObject.put removes a key whose value is null, so unset fields are
     * absent from the output.
     */
    public String getOutInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("host", ip);
            obj.put("port", port);
            obj.put("method", key);
            obj.put("password", outUp);
            if (!TextUtils.isEmpty(pkgName)) {
                obj.put("pkgName", pkgName);
            }
            if (!TextUtils.isEmpty(appName)) {
                obj.put("appName", appName);
            }
            obj.put("rid", getRid());
            obj.put("andid", andid);
            obj.put("aclPath", aclPath);
            obj.put("dlAndLoginNode", dlAndLoginNode);
            obj.put("remoteDns", remoteDns);
            obj.put("vip", vip);
            obj.put("udpBypass", udpBypass);
        } catch (Exception e) {
            Log.e("OutUp", "getOutInfo: " + e);
        }
        String json = obj.toString();
        Logger.d("ss-config", maskPasswords(json));
        return json;
    }

    // 日志中隐藏密码
    private static String maskPasswords(String json) {
        // Matches a "password" key with no spaces around the colon, as JSONObject.toString writes
        // it, and a quoted value that may contain escaped characters; the value becomes ***. A
        // non-string password value does not match and is logged as is.
        return json.replaceAll("\"password\":\"(?:\\\\.|[^\"\\\\])*\"", "\"password\":\"***\"");
    }

    private String getRid() {
        return TextUtils.isEmpty(rid) ? "0" : rid;
    }

    public String getReginId() {
        return region;
    }

    @Override
    public String toString() {
        return "ReginBean{" +
                "sort=" + sort +
                ", avail=" + avail +
                ", id='" + getReginId() + '\'' +
                ", region='" + region + '\'' +
                ", nodePriority='" + nodePriority + '\'' +
                ", ip='" + ip + '\'' +
                ", port='" + port + '\'' +
                ", key='" + key + '\'' +
                ", extUsr='" + extUsr + '\'' +
                ", extPwd='" + extPwd + '\'' +
                ", extType='" + extType + '\'' +
                ", pwd='" + pwd + '\'' +
                ", user='" + user + '\'' +
                ", timeDelay=" + timeDelay +
                ", pri=" + pri +
                ", aTry=" + aTry +
                ", extIp='" + extIp + '\'' +
                ", extPort=" + extPort +
                ", groupid=" + groupid +
                ",aclPath=" + aclPath +
                ",dlAndLoginNode=" + dlAndLoginNode +
                ",remoteDns=" + remoteDns +
                ", vip=" + vip +
                ", udpBypass=" + udpBypass +
                '}';
    }
}
