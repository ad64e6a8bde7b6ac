/*
 * Hands out two shared ThreadPoolProxy instances, each built on its first request: a normal one
 * with 5 threads and a download one with 3. Both use a 3000 ms keep-alive. The two methods lock on
 * the same class object.
 */
package com.minevia.android.common.threadpool;

/**
 * 线程池代理工厂 
 */
public class ThreadPoolProxyFactory {
	
	static ThreadPoolProxy normalPoolProxy; //普通线程池代理对象
	static ThreadPoolProxy downloadPoolProxy; //下载线程池代理对象
	
	/**
	 * 创建普通线程池代理对象, 双重检查加锁解决线程安全问题
	 * @return 普通线程池代理对象
	 */
	public static ThreadPoolProxy createNormalThreadPoolProxy(){
		if(normalPoolProxy == null){
			synchronized(ThreadPoolProxyFactory.class){
				if(normalPoolProxy == null){
					normalPoolProxy = new ThreadPoolProxy(5, 5, 3000);
				}
			}
		}
		return normalPoolProxy;
	}
	
	/**
	 * 创建下载线程池代理对象, 双重检查加锁解决线程安全问题
	 * @return 下载线程池代理对象
	 */
	public static ThreadPoolProxy createDownLoadThreadPoolProxy(){
		if(downloadPoolProxy == null){
			synchronized(ThreadPoolProxyFactory.class){
				if(downloadPoolProxy == null){
					downloadPoolProxy = new ThreadPoolProxy(3, 3, 3000);
				}
			}
		}
		return downloadPoolProxy;
	}

}
