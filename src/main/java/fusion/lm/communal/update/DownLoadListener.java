package fusion.lm.communal.update;

import fusion.lm.communal.update.dbcontrol.bean.SQLDownLoadInfo;

/**
 * Events of one download task. They are called on the download thread, so a listener that
 * touches views posts to the main thread itself.
 */
public interface DownLoadListener {
    /** The server answered and the bytes start to come in. */
    void onStart(SQLDownLoadInfo downLoadInfo);

    /** After each block written; downLoadInfo holds the sizes so far. */
    void onProgress(SQLDownLoadInfo downLoadInfo, boolean whetherSupportBreakpoint);

    /** Stopped by stopTask. With breakpoint support the part on disk is kept for a later start. */
    void onStop(SQLDownLoadInfo downLoadInfo, boolean whetherSupportBreakpoint);

    void onSuccess(SQLDownLoadInfo downLoadInfo);

    void onError(SQLDownLoadInfo downLoadInfo);
}
