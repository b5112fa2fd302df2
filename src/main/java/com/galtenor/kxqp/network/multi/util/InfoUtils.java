/*
 * Reports whether a service with a given class name is among the running services that
 * ActivityManager lists, logging a match under the FileDownload tag.
 */
package com.galtenor.kxqp.network.multi.util;

import android.app.ActivityManager;
import android.content.Context;

import com.galtenor.kxqp.util.log.LogUtil;

import java.util.List;

public class InfoUtils {

	public static final String TAG = "FileDownload";

	//service是否启动
	public static boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Only the first 40 running services are examined, so a match beyond that count reads as
		// not running.
		List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
		if (myList.size() <= 0) {
			return false;
		}

		for (int i = 0; i < myList.size(); i++) {
			// The match is exact on the class name, so callers must pass the fully qualified name.
			String mName = myList.get(i).service.getClassName().toString();
			if (mName.equals(serviceName)) {
				isWork = true;
				LogUtil.i(TAG, "serviceWorked:" + mName);
				break;
			}
		}
		return isWork;
	}
}
