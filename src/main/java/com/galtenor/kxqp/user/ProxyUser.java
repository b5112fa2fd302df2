package com.galtenor.kxqp.user;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.GsonUtils;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.ui.data.model.NodeBeanWrapper;
import com.galtenor.kxqp.ui.data.model.ReginBean;
import com.galtenor.kxqp.service.ProxyDelayService;
import com.galtenor.kxqp.ui.repository.Response;
import com.galtenor.kxqp.ui.vip.VipManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.util.GameInfoUtil;
import app.util.ProxyConfigUtil;
import lanvezo.AclManager;

/**
 * Picks a game's region and node and builds what the VPN core needs for it: the node, the
 * download and login nodes with the game's start attributes, its ACL file, remote DNS and UDP
 * bypass.
 */
public class ProxyUser {
	private static final String TAG = "ProxyUser";

	/** Start attributes of each package, as the server last gave them. */
	private static final String SP_PKG_ATTR = "sp_key_pkg_attr_";

	/** The zs ACL of a game's attributes, {"tag": ["domain", ...]}, into tag → domains. */
	private static void parseZsLocalAcl(JSONObject json, Map<String, List<String>> keepMunAclMap) {
		if (json == null) {
			return;
		}
		Iterator<String> tags = json.keys();
		while (tags.hasNext()) {
			String tag = tags.next();
			keepMunAclMap.put(tag, AclManager.getInstance().parseStringList(json.optJSONArray(tag)));
		}
	}

	/**
	 * The game's start attributes from the server (the last ones kept when the request fails),
	 * with the wrapper's download and login nodes put in; its ACL files are written from them.
	 * Empty when the server knows no attributes for the game.
	 */
	private static String getDlAndLoginNode(Context context, String pkgName, NodeBeanWrapper nodeBeanWrapper) {
		SpUtils sp = SpUtils.getInstance(context, "sp_city_config");
		try {
			Response<String> response = ProxyConfigUtil.requestPkgInitAttr(context, pkgName);
			JSONObject attr = response.data == null ? null : new JSONObject(response.data).optJSONObject(pkgName);
			if (attr != null) {
				attr.put("pkgname", pkgName);
				sp.putString(SP_PKG_ATTR + pkgName, attr.toString());
			}
			String pkgsNodeStr = sp.getString(SP_PKG_ATTR + pkgName, "");
			if (TextUtils.isEmpty(pkgsNodeStr)) {
				return "";
			}
			JSONObject json = new JSONObject(pkgsNodeStr);
			AclManager acl = AclManager.getInstance();
			Map<String, List<String>> tagDomains = new HashMap<>();
			parseZsLocalAcl(json.optJSONObject("zs_acl"), tagDomains);
			acl.refreshAclFiles(acl.parseStringList(json.optJSONArray("bypass_list")), acl.parseStringList(json.optJSONArray("dl_list")),
					acl.parseStringList(json.optJSONArray("si_list")), tagDomains, context, pkgName, VipManager.Companion.getInstance(context).isVip());
			return parsePkgsNodeStr(pkgsNodeStr, nodeBeanWrapper);
		} catch (Exception e) {
			android.util.Log.e(TAG, "getDlAndLoginNode: " + e);
			return "";
		}
	}

	/** Puts the node under forAllJson[keyName][nodeStr], as the area's node for that tier. */
	private static void updateNodeInfo(JSONObject forAllJson, String keyName, String nodeStr, NodeBeanWrapper.NodeBean dnsNodeBean) {
		if (forAllJson == null || dnsNodeBean == null) {
			return;
		}
		try {
			JSONObject area = forAllJson.optJSONObject(keyName);
			if (area == null) {
				area = new JSONObject();
				forAllJson.put(keyName, area);
			}
			area.put(nodeStr, new JSONObject(GsonUtils.toJson(dnsNodeBean)));
		} catch (Exception e) {
			android.util.Log.e(TAG, "updateNodeInfo: " + e);
		}
	}

	/** A game's attributes with its download (x_area) and login (d_area) nodes from the wrapper. */
	private static String parsePkgsNodeStr(String pkgsNodeStr, NodeBeanWrapper newWrapper) {
		try {
			JSONObject json = new JSONObject(pkgsNodeStr);
			for (String tier : new String[]{"common", "vip"}) {
				updateNodeInfo(json, "x_area", tier, newWrapper.getDownNode());
				updateNodeInfo(json, "d_area", tier, newWrapper.getLoginNode());
			}
			return json.toString();
		} catch (Exception e) {
			return pkgsNodeStr;
		}
	}

	private static JSONObject pkgAttr(Context context, String pkg) {
		try {
			return new JSONObject(SpUtils.getInstance(context, "sp_city_config").getString(SP_PKG_ATTR + pkg, "{}"));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	private static int getUdpBypass(Context context, String title) {
		return pkgAttr(context, title).optInt("udpBypass");
	}

	/** The game's ss ACL file: its own when complete, else the common one. */
	public static String getAclPath(Context context, String pkg) {
		return AclManager.getInstance().getSsAclFilePath(context, pkg, VipManager.Companion.getInstance(context).isVip());
	}

	private static String getRemoteDns(Context context, String pkg) {
		return pkgAttr(context, pkg).optString("remoteDns", ReginBean.DEFAULT_REMOTE_DNS);
	}

	/**
	 * The game's node in its region (the one chosen in the line dialog, else the first offered),
	 * with what the core needs for it; a bean with no ip when the game has no region or node.
	 */
	public static ReginBean switchOptimalProxy(Context context, String pkg) {
		ReginBean bean = new ReginBean();
		NodeBeanWrapper nodes = ProxyDelayService.getOptimalNodeForGame(context, pkg);
		if (nodes == null || !nodes.isValidate()) {
			return bean;
		}
		bean.config(nodes);
		bean.vip = VipManager.Companion.getInstance(context).isVip() ? 1 : 0;
		bean.dlAndLoginNode = getDlAndLoginNode(context, pkg, nodes);
		bean.aclPath = getAclPath(context, pkg);
		bean.remoteDns = getRemoteDns(context, pkg);
		bean.udpBypass = getUdpBypass(context, pkg);
		GameInfoUtil.saveRegion(context, pkg, bean);
		return bean;
	}
}
