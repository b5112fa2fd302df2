/*
 * Mutable holder for one app's icon, label, package name, version code and CPU support value,
 * whose public fields are set directly or through the constructors.
 */
package com.galtenor.kxqp.util;

import android.graphics.drawable.Drawable;

public class LocalApplicationInfo {

	public Drawable icon;
	public String label;

	public String packagename;//包名
	public long versionCode;//版本号
        public int cpuSupport;//cpu支持
	public LocalApplicationInfo(Drawable icon, String label, String packagename) {
		super();
		this.icon = icon;
		this.label = label;
		this.packagename = packagename;
	}
	
	/**
	 * Leaves icon and label null and the numeric fields 0.
	 */
	public LocalApplicationInfo(String packagename) {
		super();
		this.packagename = packagename;
	}
}
