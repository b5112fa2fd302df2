/*
 * Serves as the download manager's notifier, extending RetryDecorator around the given manager.
 * Its constructor registers four decorators, Jar, Game, Obb and Hanzify, in that order, each built
 * with the same context.
 */
package app.download;

import android.content.Context;

import app.download2.GameDecorator;
import app.download2.HanzifyDecorate;
import app.download2.JarDecorator;
import app.download2.ObbDecorate;
import app.download3.RetryDecorator;

import download.DownloadManager2;

public class ModuleRegistry extends RetryDecorator {

	public ModuleRegistry(Context context, DownloadManager2 downloadManager2) {
		super(downloadManager2);

		addDecorator(new JarDecorator(context));
		addDecorator(new GameDecorator(context));
		addDecorator(new ObbDecorate(context));
		addDecorator(new HanzifyDecorate(context));
	}
}
