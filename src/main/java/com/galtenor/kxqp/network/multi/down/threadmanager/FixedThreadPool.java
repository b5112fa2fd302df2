/*
 * Provides a fixed-size thread pool through the ThreadPool interface, sized from the constructor's
 * core count or the processor count. The executor is static and built once in getThreadPool, so
 * the size picked by the first instance stays for every later instance whatever its arguments.
 */
package com.galtenor.kxqp.network.multi.down.threadmanager;

import com.galtenor.kxqp.network.multi.down.ThreadPool;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class FixedThreadPool implements ThreadPool{

	private static ThreadPoolExecutor sPoolLoader = null;
	int core = 1;
	
	/**
	 * 若isAlwaysCore==true 则强制使用core；否则当前核心数大于core时使用当前核心数
	 * @param core 线程数
	 * @param isAlwaysCore 是否强制使用core
	 */
	public FixedThreadPool(int core,boolean isAlwaysCore){
		this.core = core;
		if(!isAlwaysCore){
			// Example: core 2 on an eight-processor device gives eight threads; with isAlwaysCore
			// true it stays at two.
			int cores = Runtime.getRuntime().availableProcessors();
			if(cores>core){
				this.core = cores;
			}
		}
		getThreadPool();
	}
	
	@Override
	public ThreadPoolExecutor getThreadPool() {
		if(sPoolLoader==null){
			sPoolLoader = (ThreadPoolExecutor) Executors.newFixedThreadPool(core);
		}
		return sPoolLoader;
	}
	
	@Override
	public void cancelTask(Runnable r) {
		// ThreadPoolExecutor.remove only takes the task out of the waiting queue; a task already
		// running keeps going.
		sPoolLoader.remove(r);
	}
	@Override
	public void execute(Runnable r) {
		sPoolLoader.execute(r);
	}
}
