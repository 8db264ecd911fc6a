package fusion.lm.communal.update;

import android.content.Context;

import fusion.lm.communal.update.dbcontrol.DataKeeper;
import fusion.lm.communal.update.dbcontrol.bean.SQLDownLoadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the download tasks, each known by its task id, and their records in the download table.
 * Files go to the app's external files folder "download" (the internal one when there is none).
 */
public class DownLoadManager {
    private final Context mContext;
    private final DataKeeper dataKeeper;
    private final List<DownLoader> taskList = new CopyOnWriteArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private boolean isSupportBreakpoint = false;

    public DownLoadManager(Context context) {
        mContext = context.getApplicationContext();
        dataKeeper = new DataKeeper(mContext);
    }

    /** With breakpoint support a stopped task keeps its part and goes on from there. */
    public void setSupportBreakpoint(boolean isSupportBreakpoint) {
        this.isSupportBreakpoint = isSupportBreakpoint;
        for (DownLoader loader : taskList) {
            loader.setSupportBreakpoint(isSupportBreakpoint);
        }
    }

    /**
     * Adds the task, or keeps the one already known under this id when it has the same url and
     * file; a kept record lets the next start go on from its size. A record of another url or file
     * is dropped with its file.
     *
     * @return 1 when the task is downloading already (nothing to start), 0 when it is ready to start
     */
    public int addTask(String taskID, String url, String fileName) {
        DownLoader loader = getDownLoader(taskID);
        if (loader != null) {
            SQLDownLoadInfo held = loader.getSQLDownLoadInfo();
            if (url.equals(held.getUrl()) && fileName.equals(held.getFileName())) {
                return loader.isDownLoading() ? 1 : 0;
            }
            deleteTask(taskID);
        }
        SQLDownLoadInfo info = dataKeeper.getDownLoadInfo(taskID);
        if (info == null || !url.equals(info.getUrl()) || !fileName.equals(info.getFileName())) {
            if (info != null) {
                new File(info.getFilePath()).delete();
            }
            info = new SQLDownLoadInfo();
            info.setTaskID(taskID);
            info.setUrl(url);
            info.setFileName(fileName);
            info.setFilePath(new File(getSaveDir(), fileName).getAbsolutePath());
            dataKeeper.saveDownLoadInfo(info);
        }
        loader = new DownLoader(info, dataKeeper, pool, isSupportBreakpoint);
        taskList.add(loader);
        return 0;
    }

    /**
     * The path of the file when the task's record says it was downloaded to the end and the file
     * is there in full; else "".
     */
    public String downloadFile(String taskID, String fileName) {
        DownLoader loader = getDownLoader(taskID);
        SQLDownLoadInfo info = loader != null ? loader.getSQLDownLoadInfo() : dataKeeper.getDownLoadInfo(taskID);
        if (info == null || !fileName.equals(info.getFileName()) || info.getFileSize() <= 0
                || info.getDownloadSize() != info.getFileSize()) {
            return "";
        }
        File file = new File(info.getFilePath());
        if (file.isFile() && file.length() == info.getFileSize()) {
            return file.getAbsolutePath();
        }
        return "";
    }

    public void startTask(String taskID) {
        DownLoader loader = getDownLoader(taskID);
        if (loader != null) {
            loader.start();
        }
    }

    public void stopTask(String taskID) {
        DownLoader loader = getDownLoader(taskID);
        if (loader != null) {
            loader.stop();
        }
    }

    public void stopAllTask() {
        for (DownLoader loader : taskList) {
            loader.stop();
        }
    }

    /** Stops the task and drops it with its record and file. */
    public void deleteTask(String taskID) {
        DownLoader loader = getDownLoader(taskID);
        if (loader != null) {
            loader.destroy();
            taskList.remove(loader);
        } else {
            SQLDownLoadInfo info = dataKeeper.getDownLoadInfo(taskID);
            if (info != null) {
                new File(info.getFilePath()).delete();
            }
        }
        dataKeeper.deleteDownLoadInfo(taskID);
    }

    public void setSingleTaskListener(String taskID, DownLoadListener listener) {
        DownLoader loader = getDownLoader(taskID);
        if (loader != null) {
            loader.setDownLoadListener(listener);
        }
    }

    public List<TaskInfo> getAllTask() {
        List<TaskInfo> tasks = new ArrayList<>();
        for (DownLoader loader : taskList) {
            tasks.add(loader.getTaskInfo());
        }
        return tasks;
    }

    private DownLoader getDownLoader(String taskID) {
        for (DownLoader loader : taskList) {
            if (loader.getTaskID().equals(taskID)) {
                return loader;
            }
        }
        return null;
    }

    private File getSaveDir() {
        File root = mContext.getExternalFilesDir(null);
        return new File(root != null ? root : mContext.getFilesDir(), "download");
    }
}
