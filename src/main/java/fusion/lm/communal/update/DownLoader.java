/*
 * Downloads one task's file on a thread of the manager's executor, writing each block into a
 * RandomAccessFile at the current size and reporting every step to the listener on that thread.
 * start, stop and destroy come from other threads and share the ondownload, stopRequested and
 * deleted flags under the object's lock; the download loop reads stopRequested after each block.
 * Sizes live in the shared SQLDownLoadInfo and are mirrored into taskInfo for getAllTask.
 */
package fusion.lm.communal.update;

import fusion.lm.communal.update.dbcontrol.DataKeeper;
import fusion.lm.communal.update.dbcontrol.bean.SQLDownLoadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * Runs one task on the manager's threads. With breakpoint support a start goes on from the size
 * in the record, asking the server for the rest with a Range header; the record is written back
 * whenever the task stops, fails or ends.
 */
class DownLoader {
    /**
     * A stop takes effect after at most one read of this size, since the stop check runs once per
     * block.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    private final SQLDownLoadInfo info;
    private final TaskInfo taskInfo = new TaskInfo();
    private final DataKeeper dataKeeper;
    private final Executor executor;
    /**
     * Each call site copies this into a local first, so a listener swapped to null between the
     * check and the call is never invoked.
     */
    private volatile DownLoadListener listener;
    private volatile boolean supportBreakpoint;
    private boolean ondownload;
    private boolean stopRequested;
    /**
     * Set only by destroy and never cleared, so a destroyed loader refuses later starts and
     * saveRecord no longer writes its record.
     */
    private boolean deleted;

    DownLoader(SQLDownLoadInfo info, DataKeeper dataKeeper, Executor executor, boolean supportBreakpoint) {
        this.info = info;
        this.dataKeeper = dataKeeper;
        this.executor = executor;
        this.supportBreakpoint = supportBreakpoint;
        taskInfo.setTaskID(info.getTaskID());
        // Seeded from the record so a resumable task shows its progress before it starts.
        taskInfo.setDownFileSize(info.getDownloadSize());
    }

    String getTaskID() {
        return info.getTaskID();
    }

    SQLDownLoadInfo getSQLDownLoadInfo() {
        return info;
    }

    TaskInfo getTaskInfo() {
        return taskInfo;
    }

    void setDownLoadListener(DownLoadListener listener) {
        this.listener = listener;
    }

    void setSupportBreakpoint(boolean supportBreakpoint) {
        this.supportBreakpoint = supportBreakpoint;
    }

    synchronized boolean isDownLoading() {
        return ondownload;
    }

    /** A start while the task still runs only takes back a stop that has not been acted on yet. */
    synchronized void start() {
        stopRequested = false;
        if (ondownload || deleted) {
            return;
        }
        ondownload = true;
        taskInfo.setOnDownloading(true);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
    }

    /** The running task stops after the block it is writing. */
    synchronized void stop() {
        stopRequested = true;
    }

    /** Stops the task and forgets it: its file goes and no record is written back. */
    synchronized void destroy() {
        stopRequested = true;
        deleted = true;
        new File(info.getFilePath()).delete();
    }

    /** When a stop was asked for: keeps the part (or drops it without breakpoint support), writes the record and ends. */
    private synchronized boolean finishIfStopped(RandomAccessFile raf) throws IOException {
        if (!stopRequested) {
            return false;
        }
        // Without breakpoint support the part is cut to zero, so the record never claims bytes
        // that a later start would not reuse.
        if (!supportBreakpoint) {
            raf.setLength(0);
            info.setDownloadSize(0);
        }
        saveRecord();
        finish();
        return true;
    }

    private synchronized void finish() {
        ondownload = false;
        taskInfo.setOnDownloading(false);
    }

    private synchronized void saveRecord() {
        taskInfo.setDownFileSize(info.getDownloadSize());
        if (!deleted) {
            dataKeeper.saveDownLoadInfo(info);
        }
    }

    private void download() {
        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile raf = null;
        try {
            File file = new File(info.getFilePath());
            // Resumes only when the file on disk holds at least the recorded size: a record of 500
            // with a 300-byte file starts from 0, while a 600-byte file resumes at 500 and the
            // seek overwrites the extra bytes.
            if (!supportBreakpoint || !file.isFile() || file.length() < info.getDownloadSize()) {
                info.setDownloadSize(0);
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (info.getDownloadSize() > 0) {
                // For a recorded size of 500 this sends "bytes=500-".
                conn.setRequestProperty("Range", "bytes=" + info.getDownloadSize() + "-");
            }
            int code = conn.getResponseCode();
            long length = contentLength(conn);
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                // A 206 answer carries only the rest: at 500 with Content-Length 1500 the total is
                // 2000; an unknown length stores 0.
                info.setFileSize(length >= 0 ? info.getDownloadSize() + length : 0);
            } else if (code == HttpURLConnection.HTTP_OK) {
                // the server sent the whole file: start over
                info.setDownloadSize(0);
                info.setFileSize(length >= 0 ? length : 0);
            } else {
                throw new IOException("HTTP " + code + " for " + info.getUrl());
            }
            // Saved before the bytes flow so a stopped or failed part already knows the total
            // size.
            saveRecord();
            DownLoadListener l = listener;
            if (l != null) {
                l.onStart(info);
            }

            raf = new RandomAccessFile(file, "rw");
            // Starting from zero truncates the file so no stale tail from an older, longer
            // download remains.
            if (info.getDownloadSize() == 0) {
                raf.setLength(0);
            }
            raf.seek(info.getDownloadSize());
            in = conn.getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                raf.write(buffer, 0, n);
                info.setDownloadSize(info.getDownloadSize() + n);
                taskInfo.setDownFileSize(info.getDownloadSize());
                l = listener;
                if (l != null) {
                    l.onProgress(info, supportBreakpoint);
                }
                // Checked after the block is written and reported, so the saved size always
                // matches the bytes on disk.
                if (finishIfStopped(raf)) {
                    l = listener;
                    if (l != null) {
                        l.onStop(info, supportBreakpoint);
                    }
                    return;
                }
            }
            // A total of 0 means the length was unknown and skips this check; a short transfer
            // ends as an error with its size saved for a resume.
            if (info.getFileSize() > 0 && info.getDownloadSize() != info.getFileSize()) {
                throw new IOException("connection closed at " + info.getDownloadSize() + " of " + info.getFileSize());
            }
            // Makes the total equal the bytes received, so an unknown length still reads as
            // complete afterwards.
            info.setFileSize(info.getDownloadSize());
            saveRecord();
            finish();
            l = listener;
            if (l != null) {
                l.onSuccess(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, an unexpected HTTP code included, keeps the size reached and clears
            // ondownload so the task can be started again.
            saveRecord();
            finish();
            DownLoadListener l = listener;
            if (l != null) {
                l.onError(info);
            }
        } finally {
            // Runs on every path, including the return after a stop.
            close(in);
            close(raf);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Returns -1 when the header is missing or not a number; a missing header makes parseLong
     * throw, which is caught here.
     */
    private static long contentLength(HttpURLConnection conn) {
        try {
            return Long.parseLong(conn.getHeaderField("Content-Length"));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Close errors are only printed, so they cannot change the outcome already reported to the
     * listener.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
