package com.galtenor.kxqp.user;

import android.content.Context;

import com.galtenor.kxqp.ui.data.model.NodeBeanWrapper;
import com.galtenor.kxqp.ui.data.model.ReginBean;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every member is implemented in native code, which is bound to this package, class and each
 * method's name and signature, so renaming or changing parameters breaks the native lookup.
 */
public class ProxyUser {
	private static final String TAG = "ProxyUser";

	private static native void parseZsLocalAcl(JSONObject json, Map<String, List<String>> keepMunAclMap);

	private static native  String getDlAndLoginNode(Context context, String pkgName, NodeBeanWrapper nodeBeanWrapper);

	private static native  void updateNodeInfo(JSONObject forAllJson, String keyName, String nodeStr, NodeBeanWrapper.NodeBean dnsNodeBean);

	private static native  String parsePkgsNodeStr(String pkgsNodeStr, NodeBeanWrapper newWrapper);

	private static native int getUdpBypass(Context context, String title);

	public static native String getAclPath(Context context, String pkg);

	private static native String getRemoteDns(Context context, String pkg);

	public static native ReginBean switchOptimalProxy(Context context, String pkg);
}
