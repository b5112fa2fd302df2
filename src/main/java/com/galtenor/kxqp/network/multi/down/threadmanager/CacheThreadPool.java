/*
 * Exposes a cached thread pool through the ThreadPool interface; the executor is static, so all
 * instances share the pool made by the first constructor call, and execute or cancelTask need that
 * constructor to have run.
 */
package com.galtenor.kxqp.network.multi.down.threadmanager;

import com.galtenor.kxqp.network.multi.down.ThreadPool;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class CacheThreadPool implements ThreadPool{
	
	private static ThreadPoolExecutor sPoolLoader = null;

	public CacheThreadPool(){
		getThreadPool();
	}
	@Override
	public ThreadPoolExecutor getThreadPool() {
		if(sPoolLoader==null){
			sPoolLoader = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		}
		return sPoolLoader;
	}
	
	@Override
	public void cancelTask(Runnable r) {
		sPoolLoader.remove(r);
	}
	@Override
	public void execute(Runnable r) {
		sPoolLoader.execute(r);
	}
}
