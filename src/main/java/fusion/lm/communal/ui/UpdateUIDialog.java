/*
 * Shows an update prompt built from a JSON string of update data and downloads the new APK, either
 * in the app through the download service's manager or by handing the link to a browser. The
 * download button asks for storage permissions and then starts or resumes a task under one fixed
 * task id. It also attaches the inner listener, whose callbacks only post messages to the handler.
 * The handler switches the layout to the progress view, shows percent and sizes, and starts the
 * install once the download finishes. The pause button's label doubles as its state, so the text
 * it shows picks which action the next click takes.
 */
package fusion.lm.communal.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fusion.lm.communal.primary.PolymerParams;
import fusion.lm.communal.update.DownLoadListener;
import fusion.lm.communal.update.DownLoadManager;
import fusion.lm.communal.update.DownLoadService;
import fusion.lm.communal.update.TaskInfo;
import fusion.lm.communal.update.dbcontrol.bean.SQLDownLoadInfo;
import fusion.lm.communal.utils.various.AppPermissionUtil;
import fusion.lm.communal.utils.various.CommonUtil;
import fusion.lm.communal.utils.various.FLogger;
import fusion.lm.communal.utils.various.ResUtils;
import fusion.lm.means.proxy.FusionCommonSdk;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUIDialog extends AlertDialog implements View.OnClickListener {
    private Context mContext;
    private String content;
    private String spread;
    private TextView mTitleTv, mMessageTv, mDownloadTipTv, mSpeedTv, mPercentTv, mAgainBtn, mPauseBtn, mDownloadBtn;
    private ImageView mCloseBtn;
    private RelativeLayout mProgressRl;
    private LinearLayout mPauseRl;
    private ProgressBar mProgressBar;

    /**
     * Message codes passed from DownloadManagerListener to handler; each one selects a branch in
     * handleMessage.
     */
    private final int START_DOWNLOAD = 1000;
    private final int PROGRESS = 1001;
    private final int DOWNLOAD_ERR = 1002;
    private final int COMPLETE = 1003;
    private boolean isLoading;
    private String url;
    private String taskId;
    /**
     * Total file size in bytes, written by onProgress and read by the handler to show the total in
     * megabytes.
     */
    private long fileLength;
    private String type;
    private String version;
    /**
     * Base file name; onCreate prefixes the version, so version "1.2.0" gives
     * "1.2.0gameupdate.apk". That name is then used for every addTask and downloadFile call.
     */
    private String apkFileName = "gameupdate.apk";
    /**
     * Stays null until the download button is clicked, so the pause button's branches rely on that
     * click having happened first.
     */
    private DownLoadManager downLoadManager;
    private DownloadManagerListener downloadManagerListener;
    /**
     * Set in onSuccess; the install branch of the pause button does nothing while it is still
     * null.
     */
    private SQLDownLoadInfo downLoadInfo;

    protected UpdateUIDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;

    }

    public UpdateUIDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Constructor used with update data: spread holds the JSON that onCreate parses, and the
     * dialog style is looked up by resource name.
     */
    public UpdateUIDialog(Context context, String spread) {
        super(context, ResUtils.getInstance().getStyleResIDByName("lm_updata_dialog"));
        this.spread = spread;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getInstance().getLayoutResByName("fusion_lmsdk_dialog_update"));
        // The service is started here because the download click later fetches its manager through
        // DownLoadService.getDownLoadManager().
        mContext.startService(new Intent(mContext, DownLoadService.class));
        // Back and outside taps cannot dismiss the dialog, so the close button, which exits the
        // game, is the only way out.
        setCancelable(false);
        initView();
        // Without readable update data the dialog closes. The dismiss is posted, since one inside
        // onCreate comes before show() has shown the dialog and does nothing.
        if (TextUtils.isEmpty(spread)) {
            getWindow().getDecorView().post(this::dismiss);
            return;
        }
        try {
            // The keys link, type and game_version are required, since getString throws
            // JSONException when one is missing, which reaches the catch and dismisses the dialog.
            // The key content is optional and defaults to an empty string.
            JSONObject jsonObject = new JSONObject(spread);
            url = jsonObject.getString("link");
            type = jsonObject.getString("type");
            content = jsonObject.has("content") ? jsonObject.getString("content") : "";
            version = jsonObject.getString("game_version");
            apkFileName = version + apkFileName;
            mTitleTv.setText("发现新版本" + version);
            if (!TextUtils.isEmpty(content)) {
                mMessageTv.setText(content);
                mMessageTv.setMovementMethod(ScrollingMovementMethod.getInstance());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            getWindow().getDecorView().post(this::dismiss);
            return;
        }
        // The game id serves as the task id, so every call on the download manager refers to this
        // one task.
        taskId = PolymerParams.getInstance().getFusionGameId();
    }

    /**
     * Resolves views by resource name at run time; it must run after setContentView, or the
     * lookups find nothing.
     */
    public void initView() {
        mTitleTv = (TextView) findViewById(ResUtils.getInstance().getIdResByName("fusion_dialog_download_title_tv"));
        mMessageTv = (TextView) findViewById(ResUtils.getInstance().getIdResByName("fusion_dialog_download_message_tv"));
        mDownloadTipTv = (TextView) findViewById(ResUtils.getInstance().getIdResByName("fusion_dialog_download_tip_tv"));
        mSpeedTv = (TextView) findViewById(ResUtils.getInstance().getIdResByName("fusion_dialog_download_speed_tv"));
        mPercentTv = (TextView) findViewById(ResUtils.getInstance().getIdResByName("fusion_dialog_download_percent_tv"));
        mCloseBtn = (ImageView) findViewById(ResUtils.getInstance().getIdResByName("fusion_dialog_download_close_btn"));
        mProgressBar = (ProgressBar) findViewById(ResUtils.getInstance().getIdResByName("fusion_download_progress_bar"));
        mProgressRl = (RelativeLayout) findViewById(ResUtils.getInstance().getIdResByName("fusion_dialog_progress"));
        mPauseRl = (LinearLayout) findViewById(ResUtils.getInstance().getIdResByName("fusion_dialog_pause"));
        mPauseBtn = (TextView) findViewById(ResUtils.getInstance().getIdResByName("fusion_dialog_pause_btn"));
        mAgainBtn = (TextView) findViewById(ResUtils.getInstance().getIdResByName("fusion_dialog_again_btn"));
        mDownloadBtn = (TextView) findViewById(ResUtils.getInstance().getIdResByName("fusion_dialog_download_btn"));
        mPauseBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mAgainBtn.setOnClickListener(this);
        mDownloadBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The branch is chosen from the button's current text: "暂停下载" stops the task, "继续下载"
        // resumes it, "安装游戏" installs, and any other text, such as "重新下载" set by the error
        // handler, restarts the download.
        if (v == mPauseBtn) {
            if (mPauseBtn.getText().toString().equals("暂停下载")) {
                isLoading = false;
                mPauseBtn.setText("继续下载");
                downLoadManager.stopTask(taskId);
            } else if (mPauseBtn.getText().toString().equals("继续下载")) {
                isLoading = true;
                mPauseBtn.setText("暂停下载");
                downLoadManager.startTask(taskId);
            } else if (mPauseBtn.getText().toString().equals("安装游戏")) {
                if (downLoadInfo != null) {
                    // From Android 8.0 on, installing needs the app's unknown-sources permission.
                    // Without it the settings screen opens, and the install waits for a later
                    // click.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !CommonUtil.isHasInstallPermissionWithO(mContext)) {
                        CommonUtil.startInstallPermissionSettingActivity(mContext);
                        return;
                    }
                    FLogger.d("fusion_sdk", "path ==" + downLoadInfo.getFilePath());
                    CommonUtil.installNormal(mContext, downLoadInfo.getFilePath());
                }
            } else {
                // Restart deletes the old task and adds it again under the same id. The listener
                // is then attached afresh to the new task.
                downLoadManager.deleteTask(taskId);
                downLoadManager.addTask(taskId, url, apkFileName);
                isLoading = true;
                mPauseBtn.setText("暂停下载");
                downLoadManager.startTask(taskId);
                downLoadManager.setSingleTaskListener(taskId, downloadManagerListener);
            }
        } else if (v == mCloseBtn) {
            // mContext is cast to Activity here, so this branch expects the dialog to have been
            // built with an Activity.
            FusionCommonSdk.getInstance().FusionExit((Activity) mContext);
        } else if (v == mDownloadBtn) {
            // The manager and a new listener are fetched and created on every click of this
            // button, before the permission request.
            downLoadManager = DownLoadService.getDownLoadManager();
            downLoadManager.setSupportBreakpoint(true);
            downloadManagerListener = new DownloadManagerListener();
            FLogger.d("fusion_sdk", "mDownloadBtn ==");
            AppPermissionUtil.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new AppPermissionUtil.OnPermissionListener() {
                @Override
                public void onPermissionGranted() {
                    // type "1" downloads through the browser, anything else downloads in-app
                    if (!"1".equals(type)) {
                        isLoading = true;
                        // A non-empty path is treated as an already downloaded file and goes
                        // straight to install. An empty one adds the task, which is started unless
                        // addTask returns 1.
                        String path = downLoadManager.downloadFile(taskId, apkFileName);
                        if (TextUtils.isEmpty(path)) {
                            int status = downLoadManager.addTask(taskId, url, apkFileName);
                            FLogger.d("fusion_sdk", "status ==" + status);
                            if (status != 1) {
                                downLoadManager.startTask(taskId);
                            }
                        } else {
                            // Only the download button's label changes here. A later click on it
                            // runs this path again, finds the same file and installs again.
                            mDownloadBtn.setText("安装游戏");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !CommonUtil.isHasInstallPermissionWithO(mContext)) {
                                CommonUtil.startInstallPermissionSettingActivity(mContext);
                                return;
                            }
                            FLogger.d("fusion_sdk", "installNormal ==");
                            CommonUtil.installNormal(mContext, path);
                        }
                        // The listener is attached after the task is added or started, in both
                        // in-app branches.
                        downLoadManager.setSingleTaskListener(taskId, downloadManagerListener);
                    } else {
                        CommonUtil.useBrowserDownApk(mContext, url);
                    }
                }

                @Override
                public void onPermissionDenied() {
                    // If storage permissions are refused, the browser download is used instead.
                    CommonUtil.useBrowserDownApk(mContext, url);
                }
            });

        }
    }

    /**
     * The download manager reports progress through these callbacks, and each one only posts a
     * message. The views are changed on the thread of the handler's looper, which is the thread
     * that built the dialog.
     */
    private class DownloadManagerListener implements DownLoadListener {

        @Override
        public void onStart(SQLDownLoadInfo downLoadInfo) {
            FLogger.d("fusion_sdk", "onStart===");
            Message m = handler.obtainMessage();
            m.what = START_DOWNLOAD;
            m.obj = "onStartDownload";
            handler.sendMessage(m);
        }

        @Override
        public void onProgress(SQLDownLoadInfo downLoadInfo, boolean whetherSupportBreakpoint) {
            FLogger.d("fusion_sdk", "onProgress===");
            // Copies the sizes into the manager's matching task entry and keeps the total for the
            // handler. If no task id matches, no message is sent.
            List<TaskInfo> tasks = downLoadManager.getAllTask();
            for (TaskInfo info : tasks) {
                if (info.getTaskID().equals(downLoadInfo.getTaskID())) {
                    info.setDownFileSize(downLoadInfo.getDownloadSize());
                    info.setFileSize(downLoadInfo.getFileSize());
                    fileLength = downLoadInfo.getFileSize();
                    Message m = handler.obtainMessage();
                    m.what = PROGRESS;
                    m.obj = downLoadInfo.getDownloadSize();
                    handler.sendMessage(m);
                    break;
                }
            }
        }

        @Override
        public void onStop(SQLDownLoadInfo downLoadInfo, boolean whetherSupportBreakpoint) {
            FLogger.d("fusion_sdk", "onStop===");
        }

        @Override
        public void onSuccess(SQLDownLoadInfo downLoadInfo) {
            FLogger.d("fusion_sdk", "onSuccess===");
            // Stored before the message is sent, so the install branch of the pause button has a
            // file path even after this callback ends.
            UpdateUIDialog.this.downLoadInfo = downLoadInfo;
            List<TaskInfo> tasks = downLoadManager.getAllTask();
            for (TaskInfo info : tasks) {
                if (info.getTaskID().equals(downLoadInfo.getTaskID())) {
                    Message m = handler.obtainMessage();
                    m.what = COMPLETE;
                    m.obj = downLoadInfo.getFilePath();
                    handler.sendMessage(m);
                    break;
                }
            }
        }

        @Override
        public void onError(SQLDownLoadInfo downLoadInfo) {
            FLogger.d("fusion_sdk", "onError===");
            List<TaskInfo> tasks = downLoadManager.getAllTask();
            for (TaskInfo info : tasks) {
                if (info.getTaskID().equals(downLoadInfo.getTaskID())) {
                    // Marks the matching task as no longer downloading before the error label is
                    // shown.
                    info.setOnDownloading(false);
                    Message m = handler.obtainMessage();
                    m.what = DOWNLOAD_ERR;
                    m.obj = "onDownloadErr";
                    handler.sendMessage(m);
                    break;
                }
            }
        }
    }

    /**
     * Runs on the looper of the constructing thread and is the only place that changes the
     * progress views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == START_DOWNLOAD) {
                // The first start message swaps the message text and download button for the
                // progress and pause rows.
                mProgressRl.setVisibility(View.VISIBLE);
                mMessageTv.setVisibility(View.GONE);
                mDownloadBtn.setVisibility(View.GONE);
                mPauseRl.setVisibility(View.VISIBLE);
            } else if (msg.what == PROGRESS) {
                // Bytes are converted to megabytes and rounded to two decimals, so 1,572,864 bytes
                // give 1.5. With a total of 5,242,880 bytes, allSize is 5.0 and percent is 0.3,
                // which shows "30.0%" and "1.5M/5.0M".
                float loaded = (float) (Math.round(Long.valueOf(msg.obj.toString()) / 1024.0 / 1024.0 * 100) / 100.0);
                float allSize = (float) (Math.round(fileLength / 1024.0 / 1024.0 * 100) / 100.0);
                float percent = loaded / allSize;
                FLogger.d("fusion_sdk", "loaded==" + loaded + ",allSize==" + allSize + ",percent==" + percent);
                DecimalFormat df = new DecimalFormat("0.0");
                String f = df.format(percent * 100);
                mPercentTv.setText(f + "%");
                mSpeedTv.setText(loaded + "M/" + allSize + "M");
                // The int cast truncates, so a percent of 0.309 sets the bar to 30.
                mProgressBar.setProgress((int) (percent * 100));
            } else if (msg.what == DOWNLOAD_ERR) {
                isLoading = false;
                // This label sends the next pause click to the restart branch, which deletes and
                // re-adds the task.
                mPauseBtn.setText("重新下载");
            } else if (msg.what == COMPLETE) {
                // The install starts at once, and the label lets a later pause click run the
                // install again using downLoadInfo.
                mPauseBtn.setText("安装游戏");
                String path = msg.obj.toString();
                CommonUtil.installNormal(mContext, path);
            }
        }
    };
}
