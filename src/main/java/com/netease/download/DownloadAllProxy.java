/*
 * Runs a list of download tasks on a fixed thread pool, keeping at most twice the pool size
 * submitted ahead of the results being collected, and records each outcome in the shared report
 * singletons. setTasks resets both indexes and stores the list, then the blocking start submits a
 * first batch and waits on the futures in submission order, submitting one more task for each
 * result it takes. After the last result it derives one overall code, records the elapsed time,
 * finishes the task lifecycle, reports and sends logs, and may shut the pool and release other
 * shared resources. start does not reset finishIndex itself, so setTasks or resetStatus must come
 * before each run.
 */
package com.netease.download;

import com.netease.download.monitor.DownloadMonitor;
import com.netease.download.pool.PoolManager;
import com.netease.download.progress.ProgressReporter;
import com.netease.download.progress.ResultRecorder;
import com.netease.download.report.LogSender;
import com.netease.download.report.ReportData;
import com.netease.download.report.ReportKeys;
import com.netease.download.resource.ResourceManager;
import com.netease.download.task.TaskLifecycle;
import com.netease.download.task.TaskManager;
import com.netease.download.task.TaskParams;
import com.netease.download.util.Logger;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 总代理类。线程池管理
 */
public class DownloadAllProxy {
	private static final String TAG = "DownloadAllProxy";

	/** 下载参数列表 */
	private ArrayList<TaskParams> tasks = null;
	/** 已经提交下载的索引。方便在线程执行过程中再添加到线程池中 */
	private int submitIndex = 0;
	/** 已经下载完成的索引。方便在线程执行过程中再添加到线程池中 */
	private int finishIndex = 0;
	/** 状态 */
	private int status = 0;

	/** 初始任务个数 */
	private int initialTaskCount = 10;

	/** 执行任务的线程池 */
	private ExecutorService threadPool = null;
	/** 任务执行的结果 */
	private ArrayList<Future<Integer>> futures = new ArrayList<Future<Integer>>();

	/** 实例 */
	private static DownloadAllProxy instance;

	/**
	 * 获得类的实例
	 * 
	 * @return 类的实例
	 */
	public static DownloadAllProxy getInstance() {
		// Created on the first call and then returned to every caller, so the indexes, the task
		// list and the futures list are shared by all callers.
		if (instance == null) {
			instance = new DownloadAllProxy();
		}
		return instance;
	}

	/**
	 * 构造函数
	 */
	private DownloadAllProxy() {
	}

	/**
	 * 设置需要下载的任务列表
	 */
	public void setTasks(ArrayList<TaskParams> tasks) {
		// The reset comes first so the new list is walked from index 0 for both submitting and
		// collecting.
		this.resetStatus();
		this.tasks = tasks;
	}

	/**
	 * 终止线程池
	 */
	public void shutdownThreadPool() {
		Logger.debug(TAG, TAG + " 终止线程池");
		if (threadPool != null && !threadPool.isShutdown()) {
			// shutdownNow also interrupts workers that are still running. The field is then
			// nulled, so a repeated call does nothing until start builds a new pool.
			threadPool.shutdownNow();
			threadPool = null;
		}
	}

	/**
	 * 开始执行下载。（阻塞函数） 会尝试从下载的文件参数列表创建下载工作类。 并按照线程池提供的同时工作数个数去执行。
	 * 部分任务执行完后，释放某个线程池资源，并再从文件列表中取一个文件参数列表添加进线程池执行。 当所有文件列表全部取出执行后。
	 * 会等待最后成功提交在线程池中线程的结果。
	 */
	public void start() {
		Logger.debug(TAG, "mStatus=" + status);

		// Status "6" marks a run in progress and is replaced by "36" only when the overall result
		// is 0.
		ReportData.getInstance().statusMap.put(ReportKeys.STATUS, "6");
		DownloadMonitor.getInstance().start();

		// 线程池线程数
		int threadSize = TaskManager.getInstance().getThreadCount();// 总下载线程池大小
		Logger.debug(TAG, "总下载线程池线程数=" + threadSize);

		threadPool = Executors.newFixedThreadPool(threadSize);
		futures = new ArrayList<Future<Integer>>();
		long start = System.currentTimeMillis();

		if (tasks != null && tasks.size() > 0) {
			// 设置文件个数
			ReportData.getInstance().countMap.put(ReportKeys.FILE_COUNT, tasks.size());
			ReportData.getInstance().countMap.put(ReportKeys.SUCCESS_COUNT, 0);
			ReportData.getInstance().countMap.put(ReportKeys.FAIL_COUNT, 0);
			ReportData.getInstance().countMap.put(ReportKeys.EXTRA_COUNT, 0);

			// For example, 4 threads and 20 tasks submit 8 up front and the rest one per collected
			// result. With 4 threads and 5 tasks all 5 go in at once, and the finally block never
			// submits more.
			int addTaskSize = threadSize * 2;
			// 线程数少于任务数
			if (addTaskSize < tasks.size()) {
				// 先添加 2 * threadSize 个任务
				initialTaskCount = addTaskSize;
			} else {
				initialTaskCount = tasks.size();
			}
			submitIndex = 0;
			// When this loop ends, submitIndex equals initialTaskCount and points at the next task
			// the finally block will submit.
			for (submitIndex = 0; submitIndex < initialTaskCount; submitIndex++) {
				Logger.debug(TAG, "一共有" + tasks.size() + "个文件需要下载。 第 " + submitIndex
						+ " 个开始下载, 参数=" + tasks.get(submitIndex).toString());
				DownloadWorker worker = new DownloadWorker();
				worker.setTask(tasks.get(submitIndex));
				futures.add(threadPool.submit(worker));
			}

			// 下载结果，初始为 11
			int result = 11;
			// The last failure code seen, or 0 while every download so far succeeded.
			int lastFailure = 0;
			// Each pass uses one task index and the head future. Both follow submission order, so
			// the future removed here belongs to tasks.get(finishIndex).
			while (finishIndex < tasks.size()) {

				try {
					TaskParams task = tasks.get(finishIndex);
					if (futures.size() > 0) {
						// Taken off first, so a download that threw or was cancelled does not
						// stay at the head for the next pass.
						result = futures.remove(0).get();// 阻塞等待这个结果返回
					}
					// continue still runs the finally block, so a null entry advances both indexes
					// without being counted.
					if (task == null) {
						continue;
					}
					Logger.debug(TAG, "第 " + finishIndex + " 个下载结果 = "
							+ result + ", 文件路径 = " + task.getFilePath());
					// 保存返回类型
					ResultRecorder.getInstance().record(task.getFilePath(), result);

					// A failure updates three things: the count for its code, the total
					// FAIL_COUNT, and a path list for its code with no duplicates. For example,
					// two files failing with code 5 give "5"→2 in failCodeCounts and both paths
					// under "5" in failCodePaths.
					if (result != 0) {
						// 下载不成功
						lastFailure = result;
						int failCount = 0;
						// Codes are used as string keys, so code 5 is stored under "5".
						if (ReportData.getInstance().failCodeCounts.get(result + "") != null) {
							failCount = ReportData.getInstance().failCodeCounts.get(result + "");
						}
						failCount++;
						// 失败的个数
						ReportData.getInstance().failCodeCounts.put(result + "",
								failCount);
						// 放入统计信息中: every failure, whatever its code
						ReportData.getInstance().countMap.put(ReportKeys.FAIL_COUNT,
								ReportData.getInstance().countMap.get(ReportKeys.FAIL_COUNT) + 1);
						// 定义下载失败的文件
						ArrayList<String> downFailFilePaths = null;
						if (ReportData.getInstance().failCodePaths
								.containsKey(result + "")) {
							downFailFilePaths = ReportData
									.getInstance()
									.failCodePaths
									.get(result + "");
						} else {
							downFailFilePaths = new ArrayList<String>();
						}
						// An existing list is changed in place and is already in the map. The put
						// is only needed for a list that was just created.
						boolean containDown = downFailFilePaths.contains(task
								.getFilePath());
						// 添加下载不成功的路径，防止重复下载
						if (!containDown) {
							downFailFilePaths.add(task.getFilePath());
							ReportData.getInstance()
									.failCodePaths
									.put(result + "", downFailFilePaths);
						}
					} else {
						// 下载成功
						int success = 0;
						// start already set SUCCESS_COUNT to 0, so the null check only guards a
						// map changed elsewhere.
						if (ReportData.getInstance().countMap.get(ReportKeys.SUCCESS_COUNT) != null) {
							success = ReportData.getInstance().countMap.get(ReportKeys.SUCCESS_COUNT);
						}
						success++;
						Logger.debug(TAG, "成功的数目=" + success);
						// 成功的个数
						ReportData.getInstance().countMap.put(ReportKeys.SUCCESS_COUNT, success);
					}

				} catch (InterruptedException e) {
					Logger.error(TAG, TAG + " [start] InterruptedException=" + e);
					e.printStackTrace();
				} catch (ExecutionException e) {
					Logger.error(TAG, TAG + " [start] ExecutionException=" + e);
					e.printStackTrace();
					// A task that threw or was cancelled makes the run fail with -1 but is
					// recorded nowhere else, and result keeps the previous task's value.
					// Interrupted and other exceptions leave lastFailure unchanged.
					lastFailure = -1;
				} catch (CancellationException e) {
					Logger.error(TAG, TAG + " [start] CancellationException=" + e);
					e.printStackTrace();
					lastFailure = -1;
				} catch (Exception e) {
					Logger.error(TAG, TAG + " [start] Exception=" + e);
					e.printStackTrace();
				} finally {
					// The finally block runs on every pass, including continue and exceptions. So
					// each pass advances finishIndex exactly once and refills the pool with one
					// task while any remain unsubmitted.
					finishIndex++;
					if (submitIndex < tasks.size()) {
						DownloadWorker worker = new DownloadWorker();
						worker.setTask(tasks.get(submitIndex));

						Logger.debug(TAG, "一共有" + tasks.size() + "个文件需要下载。 第 "
								+ submitIndex + " 个开始下载, 参数="
								+ tasks.get(submitIndex).toString());
						futures.add(threadPool.submit(worker));
						submitIndex++;
					}
				}
			}

			// The last failure decides the overall result, or, when none failed, the last task's
			// result: 0 gives result 0 and status "36", 12 gives 2, and any other value gives 1.
			if (lastFailure != 0) {
				result = lastFailure;
			}
			if (result == 0) {
				ReportData.getInstance().result = 0;
				ReportData.getInstance().statusMap.put(ReportKeys.STATUS, "36");
			} else if (12 == result) {
				ReportData.getInstance().result = 2;
			} else {
				ReportData.getInstance().result = 1;
			}

			// The run time in milliseconds, measured from just before the first submission, is
			// stored under "overall".
			long cost = System.currentTimeMillis() - start;
			ReportData.getInstance().timeMap.put(
					"overall", cost);
			Logger.debug(TAG, "全部下载花费总时间 = " + cost + " ms");

			// 完成所有下载
			TaskLifecycle.finishAll();

			Logger.debug(TAG, "总大小=" + ProgressReporter.getInstance().getTotalSize());
			Logger.debug(TAG, "AllSize的总大小=" + ProgressReporter.getInstance().getAllSize());

			// 负责发送整个过程的日志
			ProgressReporter.getInstance().reportResult(result, null);

            Logger.debug(TAG, TAG + " [start] 下载后期，发送日志（Patch文件）");
			LogSender.getInstance().send(1L);

			// If this is false, the pool created by this run stays alive until shutdownThreadPool
			// is called.
			if (TaskManager.getInstance().shouldFreeThreadPool()) {
                Logger.debug(TAG, TAG + " [start] freeThreadPool");
				// 下载后期，（部分）线程池资源可以释放
				shutdownThreadPool();
                // 释放资源
				ResourceManager.getInstance().release();
                // 释放线程池
				PoolManager.getInstance().release();
			}

		}
	}

	/**
	 * 恢复默认状态
	 */
	public void resetStatus() {
		// Only the counters are reset; the task list and futures are kept.
		Logger.debug(TAG, "恢复默认状态");
		submitIndex = 0;
		finishIndex = 0;
		status = 0;
	}
}
