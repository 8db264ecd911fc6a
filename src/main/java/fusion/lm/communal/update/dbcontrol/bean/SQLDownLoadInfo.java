package fusion.lm.communal.update.dbcontrol.bean;

/**
 * One download record as kept in the download table: where the file comes from, where it is
 * written, its full size and how much of it is already on disk.
 */
public class SQLDownLoadInfo {
    private String taskID;
    private String url;
    private String filePath;
    private String fileName;
    /** Full size in bytes, 0 while unknown. */
    private long fileSize;
    /** Bytes already written to filePath. */
    private long downloadSize;

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }
}
