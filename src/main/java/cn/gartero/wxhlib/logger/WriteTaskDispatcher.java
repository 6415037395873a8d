/*
 * A single background thread drains a blocking queue of LoggerEntity records and appends each one
 * as a line to MyLogger's current log file. The first enqueue starts the thread, and the start
 * flag both marks it as running and keeps its loop going.
 */
package cn.gartero.wxhlib.logger;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.concurrent.LinkedBlockingQueue;

public class WriteTaskDispatcher extends Thread {
    private LinkedBlockingQueue<LoggerEntity> queue = new LinkedBlockingQueue<>();

    private volatile boolean start = false;

    @Override
    public void run() {
        // take blocks while the queue is empty, so the loop wakes only for a new entry or an
        // interrupt.
        while (start) {
            try {
                LoggerEntity entity = queue.take();
                writeLog(entity);
            } catch (InterruptedException e) {
                Log.i("mylogger", "Interrupted terminate---- queue.size():" + queue.size());
                break;
            }
        }
        Log.i("mylogger", "terminate---- queue.size():" + queue.size());
        // While draining after shutdown, a failed take or write is printed and the loop moves on
        // to the next entry.
        while (queue.size() > 0) {
            try {
                LoggerEntity entity = queue.take();
                writeLog(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i("mylogger", "real terminate---- queue.size():" + queue.size());
        queue.clear();
        queue = null;
    }

    /**
     * 写日志
     */
    private void writeLog(LoggerEntity entity) {
        try {
            boolean hasData = entity.hasLevel();
            if (!hasData) return;
            // The path is looked up for each entry, so after a later init changes the date, new
            // lines go to the new file.
            String filePath = MyLogger.getLoggerFilePath();
            File file = new File(filePath);
            if (!file.exists() && !file.createNewFile()) {
                Log.i("mylogger", "create log file fail!");
                return;
            }
            // The file is opened in append mode and closed after every entry, so lines already
            // written survive if the process stops.
            FileOutputStream fossFis = new FileOutputStream(file, true);
            OutputStreamWriter writer = new OutputStreamWriter(fossFis);
            String text = entity.format();
            writer.append(text);
            writer.append("\n");
            writer.flush();
            writer.close();
            fossFis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void enqueue(LoggerEntity entity) {
        try {
            queue.put(entity);
            if (!start) {
                start = true;
                this.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isRunning() {
        return start;
    }

    /**
     * Clearing the flag ends the loop, and the interrupt wakes a blocked take(); run then writes
     * the entries still queued before it exits.
     */
    public void terminate() {
        Log.i("mylogger", "terminate");
        start = false;
        this.interrupt();
    }
}
