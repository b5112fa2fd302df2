/*
 * Builds the single process-wide download manager through double-checked locking on a volatile
 * field. Before publishing it, it installs a ModuleRegistry as notifier and registers an ApkModule
 * in the checkers map, keyed by its check method.
 */
package app.download;

import android.content.Context;

import download.DownloadManager2;

import apk.ApkModule;

import check.Module;

public class DownloadModuleManager extends DownloadManager2 {
	public static volatile DownloadModuleManager instance;
	public static Object lock2 = new Object();
	
	public DownloadModuleManager(Context context) {
		super(context);
	}

	public static DownloadModuleManager getInstance(Context context) {
		if (instance == null) {
			synchronized (lock2) {
				if (instance == null) {
					Context ctx = context.getApplicationContext();
					DownloadModuleManager manager = new DownloadModuleManager(ctx);
					manager.setNotifier(new ModuleRegistry(ctx, manager));
					
					Module module = new ApkModule(ctx);
					manager.getCheckers().put(module.getCheckMethod(), module);
					// Assigned only after setup finishes, so other threads never see a
					// half-configured manager.
					instance = manager;
				}
			}
		}

		return instance;
	}
}
