package fusion.lm.communal.update;

/**
 * What a task shows: its id, the bytes downloaded and whether it is downloading now. fileSize is
 * only written, by the update dialog.
 */
public class TaskInfo {
    private String taskID;
    private long fileSize;
    private long downFileSize;
    private boolean isOnDownloading;

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownFileSize() {
        return downFileSize;
    }

    public void setDownFileSize(long downFileSize) {
        this.downFileSize = downFileSize;
    }

    public boolean isOnDownloading() {
        return isOnDownloading;
    }

    public void setOnDownloading(boolean onDownloading) {
        isOnDownloading = onDownloading;
    }
}
