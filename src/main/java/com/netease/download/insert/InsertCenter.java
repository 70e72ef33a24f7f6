/*
 * Writes downloaded chunks into their files on one background thread, fed by a static queue that
 * holds at most 500 InsertData items. Producers call addInsertData, which blocks while the queue
 * is full. The writer takes items in order, decodes the hex text and writes the bytes at the given
 * offset through one RandomAccessFile per path, opened in "rwd" mode, and reports each written
 * chunk to the progress listener. Finish items count toward a file's partCount; when all parts of
 * a file are finished the listener gets onFinish. When the number of finished files reaches
 * TaskManager's download count, all files are closed and the writer stops.
 */
package com.netease.download.insert;

import android.text.TextUtils;

import com.netease.download.progress.ProgressReporter;
import com.netease.download.report.ReportContext;
import com.netease.download.task.TaskManager;
import com.netease.download.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 下载写入中心
 */
public class InsertCenter {

    private static final String TAG = "InsertCenter";
    // 记录准备插入的数据、文件分开的数量、随机读写的文件
    private static volatile BlockingQueue<InsertData> insertQueue;// 写入数据的队列
    /**
     * Holds the number of finish items seen so far for each path. The entry is removed once it
     * reaches the file's partCount.
     */
    private Map<String, Integer> partCounts = new HashMap<String, Integer>(); // 文件路径，文件分开的数量
    /**
     * Holds paths whose seek or write threw. Later finish items for such a path are logged and not
     * counted, so that file never reaches onFinish. Entries stay for the life of this instance.
     */
    private Set<String> failedPaths = new HashSet<String>(); // 写入失败的文件路径
    /**
     * Keeps one open handle per path, reused for every chunk of that file. All handles are closed
     * together once every download has finished.
     */
    private Map<String, RandomAccessFile> openFiles = new HashMap<String, RandomAccessFile>(); // 文件路径，磁盘方法记录文件

    private Thread writeThread = null;
    /**
     * Counts files that reached onFinish, for comparison with TaskManager's download count.
     */
    private int finishCount = 0;
    /**
     * stop clears this flag. The loop checks it only before each take, so stop also interrupts the
     * thread to wake a blocked take.
     */
    private boolean running = true;

    private static InsertCenter instance;

    public static InsertCenter getInstance() {
        // A new instance is built on the first call and again after stop has dropped the old one.
        // Each new instance starts its own writer. The queue is created only when missing, so
        // items still queued remain for the next writer.
        if (instance == null) {
            Logger.debug(TAG, TAG + " [getInstance] new InsertCenter()");
            instance = new InsertCenter();
            if (insertQueue == null) {
                Logger.debug(TAG, TAG + " [getInstance] new LinkedBlockingQueue");
                insertQueue = new LinkedBlockingQueue<InsertData>(500);
            }
            instance.startWriteThread();
        }
        return instance;
    }

    private InsertCenter() {
        super();
    }

    /**
     * synchronized serializes producers. put blocks while 500 items are waiting, so download
     * threads are held to the writer's pace. Any exception, interruption included, is logged and
     * the item is dropped.
     */
    public synchronized void addInsertData(InsertData insertData) {
        Logger.debug(TAG, TAG + " [addInsertData] insertData=" + insertData.toString());
        try{
            if (insertQueue == null) {
                Logger.debug(TAG, TAG + " [addInsertData] new LinkedBlockingQueue");
                insertQueue = new LinkedBlockingQueue<InsertData>(500);
            }
            if(insertQueue!=null){
                Logger.debug(TAG, TAG + " [addInsertData] put");
                insertQueue.put(insertData);
                Logger.debug(TAG, TAG + " [addInsertData] put mInsertDataQueue=" + insertQueue.toString());
            }
        }catch(Exception e){
            Logger.debug(TAG, TAG + " [addInsertData] Exception=" + e.toString());
            e.printStackTrace();
        }
    }

    protected static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    public void startWriteThread() {
        // A second call while the thread exists only logs, so each instance has at most one
        // writer.
        if (writeThread == null){
	        writeThread = new Thread(new Runnable() {
	            @Override
	            public void run()
	            {
	                Logger.debug(TAG, TAG + " [start]");
	                // Any exception that reaches these catches ends the loop and the writer thread; a
	                // failed seek or write is caught for its chunk alone.
	                try{
	                    while (insertQueue != null && running)
	                    {
	                        InsertData insertData = insertQueue.take();
	                        String hexData = insertData.getHexData();
	                        long startOffset = insertData.getStartOffset();
	                        int byteCount = insertData.getByteCount();
	                        String filePath = insertData.getFilePath();
	                        boolean isFinish = insertData.isFinished();
	                        int partCount = insertData.getPartCount();

	                        // The end offset is inclusive and only logged; for example, offset
	                        // 1000 with 500 bytes gives 1499.
	                        long endOffset = startOffset + byteCount - 1;
	                        Logger.debug(TAG, TAG + " [start] 是否完成=" + isFinish + ", 开始位置=" + startOffset
	                                + ", 结束位置=" + endOffset + ", 字节数=" + byteCount + "，文件路径=" + filePath);
	                        // Finish items carry no data; they only advance the part count for
	                        // their path.
	                        if (isFinish && failedPaths.contains(filePath))
	                        {
	                            Logger.error(TAG, TAG + " [start] [checkFinish] not written: " + filePath);
	                        }
	                        else if (isFinish)
	                        {
	                            Logger.debug(TAG, TAG + " [start] [checkFinish]");
	                            checkFinish(filePath, partCount);
	                        }
	                        else
	                        {
	                            if (!TextUtils.isEmpty(filePath))
	                            {
	                                Logger.debug(TAG, TAG + " [start] [checkFinish] filePath=" + filePath);
	                                File file = new File(filePath);
	
	                                if (!file.exists())
	                                {
	                                    try
	                                    {
	                                        Logger.debug(TAG, TAG + " [start] [checkFinish] 创建新文件");
	                                        // If creating the file fails, the exists check below
	                                        // is false and the chunk is dropped through the "file
	                                        // error" branch without marking the path failed.
	                                        file.createNewFile();
	                                    }
	                                    catch (Exception e)
	                                    {
	                                    	Logger.debug(TAG, TAG + " [start] [checkFinish] Exception1=" + e);
	                                        e.printStackTrace();
	                                    }

	                                }
	                                else
	                                {
	                                	Logger.debug(TAG, TAG + " [start] [checkFinish] 文件已经存在");
	                                }

	                                if (!TextUtils.isEmpty(filePath) && file.exists())
	                                {
	                                    Logger.debug(TAG, TAG + " [start] [write]  woffset=" + startOffset + " , insetEndOffset=" + endOffset + ", dataCount=" + byteCount);
	                                    // A zero or negative byte count writes nothing and reports
	                                    // no progress.
	                                    if (byteCount > 0)
	                                    {
	                                        RandomAccessFile randomAccessFile = null;
	                                        if (openFiles.containsKey(filePath))
	                                        {
	                                            randomAccessFile = openFiles.get(filePath);
	                                        }
	                                        else
	                                        {
	                                            // Mode "rwd" makes each write reach the storage
	                                            // device before the call returns.
	                                            randomAccessFile = new RandomAccessFile(filePath, "rwd");
	                                            openFiles.put(filePath, randomAccessFile);
	                                        }

	                                        // The hex text must decode to at least byteCount
	                                        // bytes. A failed write loses the chunk and the file's
	                                        // finish, so its download fails on its wait, while
	                                        // the writer goes on with the other chunks.
	                                        try {
	                                            randomAccessFile.seek(startOffset);
	                                            randomAccessFile.write(InsertData.fromHex(hexData), 0, byteCount);
	                                        } catch (IOException e) {
	                                            Logger.error(TAG, TAG + " [start] [write] " + filePath + " " + e);
	                                            failedPaths.add(filePath);
	                                            // continue skips the progress report for the lost
	                                            // chunk.
	                                            continue;
	                                        }
	                                        Logger.debug(TAG, TAG + " [start] [write] AllSize()=" + TaskManager.getInstance().getAllSize() + ", dataCount=" + byteCount);
	                                        // Reports TaskManager's total size and this chunk's
	                                        // byte count, with the path passed for both trailing
	                                        // arguments.
	                                        ProgressReporter.getListener().onProgress(TaskManager.getInstance().getAllSize(), (long) byteCount,
                                                filePath, filePath);
	                                    }
	                                    else
	                                    {
	                                    	Logger.debug(TAG, TAG + " [start] [write] size error");
	                                    }

	                                }
	                                else
	                                {
	                                	Logger.debug(TAG, TAG + " [start] [write] filePath =" + filePath);
	                                	Logger.debug(TAG, TAG + " [start] [write] file error");
	                                }
	                            }
	                            else
	                            {
	                                Logger.debug(TAG, TAG + " [start] [write] filePath error");
	                            }
	                        }
	                    }
	                }catch (InterruptedException e){
	                	Logger.debug(TAG, TAG + " [start] InterruptedException=" + e.toString());
	                    e.printStackTrace();
	                }catch (Exception e){
	                	Logger.debug(TAG, TAG + " [start] Exception=" + e.toString());
	                    e.printStackTrace();
	                }

	            }
	        });
	        writeThread.setName("insert_writeThread");
	        writeThread.start();
        }else{
        	Logger.debug(TAG, TAG + " [start] 线程已经存在");
        }
    }

    /**
     * Counts one finished part for filePath. For example, with partCount 3 the first two calls
     * store 1 and 2, and the third removes the entry and fires onFinish. An empty path or a
     * partCount of 0 or less is only logged and nothing is counted.
     */
    public void checkFinish(String filePath, int partCount)
    {
        Logger.debug(TAG, TAG + " [checkFinish] start");
        int count = 0;
        if (!TextUtils.isEmpty(filePath) && partCount > 0)
        {
            if (partCounts.containsKey(filePath))
            {
                count = partCounts.get(filePath);
            }
            count++;
            Logger.debug(TAG, TAG + " [start] randomAccessFile partCount=" + partCount + ", count=" + count);
            if (count == partCount)
            {
                // Counted afresh if the same path is downloaded again.
                partCounts.remove(filePath);
            	Logger.debug(TAG, TAG + " [checkFinish] finish");
            	Logger.debug(TAG, TAG + " [checkFinish] AllSize=" + TaskManager.getInstance().getAllSize() + ", TotalSize()=" + ProgressReporter.getInstance().getTotalSize());
                ProgressReporter.getListener().onFinish(0, TaskManager.getInstance().getAllSize(), ProgressReporter.getInstance().getTotalSize(), filePath, filePath,
                        ReportContext.getInstance().getInfo());
                finishCount++;
                int downloadCount = TaskManager.getInstance().getDownloadCount();
                Logger.debug(TAG, TAG + " [checkFinish] mHasFinishCount=" + finishCount + ", downloadCount=" + downloadCount);
                // 是否处理结束
                if (-1 != downloadCount && finishCount == downloadCount)
                {
                	Logger.debug(TAG, TAG + " [checkFinish] close all stream");
                    Iterator<RandomAccessFile> iter = openFiles.values().iterator();
                    while (iter.hasNext())
                    {
                        try
                        {
                            // A close that throws is logged, and the remaining handles are still
                            // closed.
                            iter.next().close();
                        }
                        catch (IOException e)
                        {
                        	Logger.debug(TAG, TAG + " [checkFinish] IOException=" + e);
                            e.printStackTrace();
                        }
                    }

                    openFiles.clear();
                    finishCount = 0;
                    // When this runs on the writer thread, the loop sees running false once
                    // checkFinish returns and ends without taking another item.
                    stop();
                }
            }
            else
            {
                partCounts.put(filePath, count);
            }
        }
        else
        {
        	Logger.error(TAG, TAG + " [checkFinish] param error");
        }
    }

    /**
     * A later getInstance builds a new instance with its own writer thread and empty maps, but it
     * reuses the static queue, so this writer is interrupted and takes no chunk of the next one.
     * Only this instance is dropped: a late stop of an old writer leaves the next one in place.
     */
    public void stop() {
        // The flag is cleared before the interrupt, so a writer woken from take by the interrupt
        // exits the loop.
        running = false;
        writeThread.interrupt();
        if (instance == this) {
            instance = null;
        }
    }
}
