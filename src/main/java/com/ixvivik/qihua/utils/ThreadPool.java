/*
 * Runs Runnable tasks on reusable worker threads. run gives a task to a free worker, queues it
 * once workerThreadsCount has reached maxThreadSize (unless forced), or otherwise starts a new
 * worker. Each worker waits on its own monitor until wakeup sets its runner, runs the task, then
 * calls notifyFree. notifyFree either parks the worker in freeWorkers and starts the oldest queued
 * task, or lets the thread end. Idle waits that time out call notifyTimeout. The lists and
 * counters are changed only while holding the pool's monitor.
 */
package com.ixvivik.qihua.utils;

import java.util.ArrayList;

/**
 * 线程池
 *
 */
public class ThreadPool {
	/**
	 * Incremented in run when a worker starts and decremented when a worker's loop returns, so it
	 * counts live workers.
	 */
	private int workerThreadsCount;// 当前池中已有线程总数
	private int nextWorkerId;// 下一个线程ID
	private int minPoolSize;// 池中最小线程数
	private int maxPoolSize;// 池中最大线程数
	/**
	 * Compared with workerThreadsCount in run; forced requests bypass it.
	 */
	private int maxThreadSize;// 允许出现线程最大数（高于此此阈值的请求将放入等待队列）
	private int workerPriority;// 空闲线程默认优先级

	private static final int DEFAULT_MIN_POOL_SIZE = 0;// 默认对象池最小值
	private static final int DEFAULT_MAX_POOL_SIZE = 2;// 默认对象池最大值
	private static final int DEFAULT_MAX_THREAD_SIZE = 2;// 默认最大允许线程数
	private static final int DEFAULT_WORKER_PRIORITY = Thread.NORM_PRIORITY;// 默认空闲及等待线程优先级

	/**
	 * An idle worker waits this long before asking notifyTimeout whether it should exit or take a
	 * queued task.
	 */
	private static final long IDLE_TIMEOUT = 30000;// 空闲线程超时等待时间（单位：毫秒）

	/**
	 * run and dequeeRunners always take index 0 from this list.
	 */
	private final ArrayList<WorkThread> freeWorkers;// 空闲线程池
	/**
	 * Tasks wait here in FIFO order until notifyFree or notifyTimeout hands them to a worker.
	 */
	private final ArrayList<Runnable> queueWorkers;// 等待队列

	public ThreadPool() {
		this(DEFAULT_MIN_POOL_SIZE, DEFAULT_MAX_POOL_SIZE, DEFAULT_MAX_THREAD_SIZE, DEFAULT_WORKER_PRIORITY);
	}

	/**
	 * 线程池构造函数
	 *
	 * @param minPoolSize
	 *            - 池中最小线程数
	 * @param maxPoolSize
	 *            - 池中最大线程数
	 * @param maxThreadSize
	 *            - 允许出现线程最大数（高于此此阈值的请求将放入等待队列）
	 * @param workerPriority
	 *            - 空闲线程默认优先级
	 */
	public ThreadPool(int minPoolSize, int maxPoolSize, int maxThreadSize, int workerPriority) {
		this.minPoolSize = minPoolSize;
		this.maxPoolSize = maxPoolSize;
		this.maxThreadSize = maxThreadSize;
		this.workerPriority = workerPriority;
		freeWorkers = new ArrayList<WorkThread>();
		queueWorkers = new ArrayList<Runnable>();
	}

	/**
	 * 响应线程池请求
	 *
	 * @param runner
	 *            实现runnable接口对象
	 * @param isForceCreateWorker
	 *            参数指示是否忽略maxThreadSize参数
	 */
	public synchronized void run(Runnable runner, boolean isForceCreateWorker) {
		if (runner == null) {
			throw new NullPointerException("runner");
		}

		WorkThread worker = null;
		if (!freeWorkers.isEmpty()) // 有空闲线程, 直接利用
		{
			worker = freeWorkers.get(0);
			freeWorkers.remove(worker);
		} else if (workerThreadsCount >= maxThreadSize && !isForceCreateWorker) // 没有空闲线程, 如果线程数量过大将等待
		{
			// The same Runnable instance is queued only once, so a repeat request while it is
			// already waiting is dropped.
			if (!queueWorkers.contains(runner)) {
				queueWorkers.add(runner);
			}
		} else // 线程数量不大, 创建新的线程
		{
			// If wakeup below runs before the new thread reaches wait, the thread sees a non-null
			// runner and skips waiting, so the task is not lost.
			worker = new WorkThread(nextWorkerId++);
			worker.setPriority(workerPriority);
			worker.start();
			workerThreadsCount++;
		}

		// 为空闲线程/或新建线程指定工作任务, 并唤醒
		// 注意: 新建线程默认挂在'synchronized'指令后wait()上
		if (worker != null) {
			worker.wakeup(runner);
		}
	}

	/**
	 * 暴露等待事件给工作线程中, 提供超时处理机制
	 *
	 * @param worker
	 *            - 等待超时的工作线程
	 */
	private synchronized boolean notifyTimeout(WorkThread worker) {
		boolean isNeedClosed = false;
		// Acts only when the worker still has no task and more than minPoolSize workers are free;
		// otherwise it returns false and the worker waits again.
		if (worker.runner == null && freeWorkers.size() > minPoolSize) {
			if (queueWorkers.size() == 0) {
				freeWorkers.remove(worker);// 超时情况下释放线程资源
				isNeedClosed = true;
			} else {
				// The oldest queued task goes straight to the timed-out worker, and its loop runs
				// the task because runner is now set.
				Runnable runner = queueWorkers.get(0);
				queueWorkers.remove(runner);
				worker.runner = runner;
			}
		}
		return isNeedClosed;
	}

	/**
	 * 暴露释放资源事件给工作线程, 提供释放线程机制
	 *
	 * @param worker
	 *            - 需要释放资源的工作线程
	 */
	private synchronized boolean notifyFree(WorkThread worker) {
		// Removing first keeps the worker from appearing twice after the add below.
		freeWorkers.remove(worker);// 释放worker占用的资源
		boolean isExit = false;
		// For example, with maxPoolSize 2 and two workers already free, a third finishing worker
		// gets true and its thread ends.
		if (freeWorkers.size() < maxPoolSize) {
			freeWorkers.add(worker);
			// The oldest queued task may go to this same worker, which then skips its wait on the
			// next loop pass.
			dequeeRunners();
		} else {
			isExit = true;
		}
		return isExit;
	}

	/**
	 * 从等待队列中取出事件
	 */
	private synchronized void dequeeRunners() {
		// Moves at most one queued task per call.
		if (freeWorkers.size() > 0 && queueWorkers.size() > 0) {
			WorkThread worker = freeWorkers.get(0);
			freeWorkers.remove(worker);

			Runnable runner = queueWorkers.get(0);
			queueWorkers.remove(runner);

			worker.wakeup(runner);
		}
	}

	private class WorkThread extends Thread {
		private Runnable runner;

		public WorkThread(int id) {

		}

		/**
		 * 唤醒
		 */
		private synchronized void wakeup(Runnable runner) {
			this.runner = runner;
			notify();
		}

		/**
		 * 具体执行流程
		 */
		@Override
		public void run() {
			while (true) {
				synchronized (this) {
					if (runner == null) {
						try {
							// Both this wait and wakeup hold the worker's monitor, so the runner
							// set by wakeup is seen here after notify.
							wait(IDLE_TIMEOUT);
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
					}
				}

				// Still null after the wait means a timeout or a wake without a task.
				if (runner == null) {
					if (notifyTimeout(this)) {
						synchronized (ThreadPool.this) {
							workerThreadsCount--;
						}
						return;
					}

					// Not told to close and given no queued task, so the worker loops back and
					// waits again.
					if (runner == null) {
						continue;
					}
				}

				try {
					runner.run();
				} catch (Throwable ex) {
					ex.printStackTrace();

				} finally {
					// Cleared before notifyFree so the worker counts as idle when it is returned
					// to the pool.
					runner = null;

					// 释放资源到空闲队列中去
					if (notifyFree(this)) {
						synchronized (ThreadPool.this) {
							workerThreadsCount--;
						}
						return;
					}
				}
			}
		}
	}

	/**
	 * 应用程序设置所有线程优先级调用接口
	 *
	 * @param workerPriority
	 */
	public synchronized void setWorkerPriority(int workerPriority) {
		// Only free workers are updated here; workers busy with a task keep their old priority,
		// while new workers get this value in run.
		this.workerPriority = workerPriority;
		for (int i = 0; i < freeWorkers.size(); i++) {
			WorkThread worker = freeWorkers.get(i);
			if (worker != null) {
				worker.setPriority(workerPriority);
			}
		}
	}

	/**
	 * 清空等待队列中所有事件
	 */
	public synchronized void removeQueueRunners() {
		// Queued tasks are dropped without running; tasks already on workers are unaffected.
		queueWorkers.clear();
	}

}
