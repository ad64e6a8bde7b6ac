/*
 * Wraps a ThreadPoolExecutor that is built lazily on the first submit, execute or remove call. It
 * is rebuilt whenever the current one is shut down or terminated. Pool sizes, and keep-alive in
 * milliseconds, come from the constructor. The queue is an unbounded LinkedBlockingDeque, so the
 * pool does not grow past corePoolSize and extra tasks wait in the queue.
 */
package com.minevia.android.common.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor.DiscardPolicy;
import java.util.concurrent.TimeUnit;

/**
 * 线程池代理类
 * 
 */
public class ThreadPoolProxy {

	ThreadPoolExecutor executor;
	int corePoolSize; // 核心池大小
	int maximumPoolSize; // 最大线程数
	long keepAliveTime; // 保持存活时间

	public ThreadPoolProxy(int corePoolSize, int maximumPoolSize,
			long keepAliveTime) {
		this.corePoolSize = corePoolSize;
		this.maximumPoolSize = maximumPoolSize;
		this.keepAliveTime = keepAliveTime;
	}

	/**
	 * 初始化线程池
	 */
	private void initExecutor() {
		// The outer test skips the lock in the usual case, and the inner test keeps two racing
		// threads from both building a pool; the lock is the class, shared by all proxies.
		if (executor == null || executor.isShutdown() || executor.isTerminated()) {
			synchronized (ThreadPoolProxy.class) {
				TimeUnit unit = TimeUnit.MILLISECONDS;// 时间单位：毫秒

				BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<Runnable>(); // 任务队列，线程安全的队列

				ThreadFactory threadFactory = Executors.defaultThreadFactory(); // 线程创建工厂

				// With an unbounded queue, rejection happens only while the executor is shutting
				// down; a task rejected this way through submit leaves a Future that never
				// completes.
				RejectedExecutionHandler handler = new DiscardPolicy(); // 任务被拒绝时直接丢弃, 不抛出异常

				if (executor == null || executor.isShutdown()
						|| executor.isTerminated()) {
					// 创建线程池对象
					executor = new ThreadPoolExecutor(corePoolSize,
							maximumPoolSize, keepAliveTime, unit, workQueue,
							threadFactory, handler);
				}
			}
		}
	}

	/**
	 * 提交任务
	 * 
	 * @param runnable
	 *            要提交的任务
	 */
	public Future<?> submit(Runnable runnable) {
		initExecutor();

		return executor.submit(runnable); // 返回Future, 可获取执行结果
	}
	
	/**
	 * 执行任务
	 * @param runnable
	 */
	public void execute(Runnable runnable){ //只接收Runnable
		initExecutor();
		
		executor.execute(runnable); // execute方式，忽略执行结果
	}

	/**
	 * 移除任务
	 * @param runnable
	 */
	public void remove(Runnable runnable){
		initExecutor();
		
		// Matches only a Runnable passed to execute that is still queued; submit wraps it in a
		// FutureTask, so remove finds nothing for it.
		executor.remove(runnable);
	}

}
