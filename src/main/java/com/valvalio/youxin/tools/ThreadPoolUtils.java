/*
 * Runs background work on one shared pool of five threads. Extra tasks wait in an unbounded queue,
 * so execute does not reject them while the pool runs. remove drops a task only while it is still
 * queued.
 */
package com.valvalio.youxin.tools;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 全局线程池
 */
public class ThreadPoolUtils {
	private static final ThreadPoolExecutor pool = new ThreadPoolExecutor(5, 5, 60L,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	public static void execute(Runnable r) {
		pool.execute(r);
	}

	/** 取消尚在排队的任务 */
	public static void remove(Runnable r) {
		pool.remove(r);
	}
}
