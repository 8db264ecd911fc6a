/*
 * Runs UpdateUIDialog against files served by the TestBackend server, with DownLoadService driven
 * by hand through a Robolectric ServiceController. show builds the update JSON the dialog takes
 * and shows it. The first time, it also turns the recorded service intent into a created and
 * started service. The tests click views by name and poll the pause button's text, which the
 * dialog uses as its state label. Downloads land under download/ in the app's external files
 * folder, and the backend records each Range header in FilesApi.RANGES, so resumption can be
 * checked by offset.
 */
package fusion.lm.communal.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;
import android.widget.TextView;

import backend.BackendServer;
import backend.FilesApi;
import fusion.lm.communal.primary.PolymerParams;
import fusion.lm.communal.update.DownLoadService;
import fusion.lm.communal.update.TaskInfo;
import fusion.lm.communal.utils.various.ResUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import support.TestBackend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update dialog: download from the stand-in with progress, pause and resume, install; the browser fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class UpdateUIDialogTest {
    /**
     * Both storage permissions, always granted or denied together.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private BackendServer server;
    private Activity activity;
    private ShadowApplication app;
    private ServiceController<DownLoadService> service;
    private UpdateUIDialog dialog;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots across tests, and each test has other folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = TestBackend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = shadowOf(activity.getApplication());
        ResUtils.init(activity);
        PolymerParams.getInstance().init(activity);
        ((List<?>) server.state.get(FilesApi.RANGES)).clear();
    }

    @After
    public void tearDown() {
        // Destroys a service the test built. service stays null when no test code called show.
        if (service != null) {
            service.destroy();
        }
    }

    /** Shows the dialog for a package at the stand-in; the system creates the service it starts. */
    private void show(String file, String type) throws Exception {
        // link points at the backend's files path. type "2" downloads inside the app and "1" opens
        // the browser, as the last test shows.
        JSONObject spread = new JSONObject().put("link", server.url() + "files/" + file).put("type", type)
                .put("game_version", "2.0").put("content", "修复了一些问题");
        dialog = new UpdateUIDialog(activity, spread.toString());
        dialog.show();
        // Only the first show of a service's life builds the service, with flags 0 and start id 1.
        // A restart sets service to null, so the next show builds one from the new intent.
        if (service == null) {
            Intent started = app.getNextStartedService();
            assertEquals(DownLoadService.class.getName(), started.getComponent().getClassName());
            service = Robolectric.buildService(DownLoadService.class, started).create().startCommand(0, 1);
        }
        assertEquals("发现新版本2.0", text("fusion_dialog_download_title_tv"));
        assertEquals("修复了一些问题", text("fusion_dialog_download_message_tv"));
    }

    private <T extends android.view.View> T view(String id) {
        return dialog.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(String id) {
        view(id).performClick();
    }

    private String pauseText() {
        return text("fusion_dialog_pause_btn");
    }

    private File apkFile() {
        // The file name joins game_version 2.0 with gameupdate.apk, which is also how the install
        // intent's data must end.
        return new File(activity.getExternalFilesDir(null), "download/2.0gameupdate.apk");
    }

    private TaskInfo task() {
        // The first task of the static download manager. The tests that call this start a single
        // download.
        return DownLoadService.getDownLoadManager().getAllTask().get(0);
    }

    /** Pauses the download just started, before it can end; returns the size kept. */
    private long pauseNow() {
        click("fusion_dialog_pause_btn");
        assertEquals("继续下载", pauseText());
        TestBackend.waitFor(() -> !task().isOnDownloading());
        long kept = apkFile().length();
        assertTrue("kept " + kept, kept > 0 && kept < FilesApi.APK_SIZE);
        assertEquals(kept, task().getDownFileSize());
        return kept;
    }

    private void assertDownloadedAndInstalled() throws Exception {
        // When the download ends, the pause button shows the install label. The progress area
        // stays visible and the download button is hidden.
        TestBackend.waitFor(() -> "安装游戏".equals(pauseText()));
        assertEquals(android.view.View.VISIBLE, view("fusion_dialog_progress").getVisibility());
        assertEquals(android.view.View.GONE, view("fusion_dialog_download_btn").getVisibility());
        assertArrayEquals(FilesApi.apk(), Files.readAllBytes(apkFile().toPath()));
        assertEquals("100.0%", text("fusion_dialog_download_percent_tv"));
        assertEquals("2.0M/2.0M", text("fusion_dialog_download_speed_tv"));
        assertEquals(100, ((ProgressBar) view("fusion_download_progress_bar")).getProgress());
        // Finishing also starts an ACTION_VIEW intent for the file with the APK MIME type.
        Intent install = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString(), install.getDataString().endsWith("/2.0gameupdate.apk"));
    }

    @Test
    public void downloadsToTheEndAndInstalls() throws Exception {
        app.grantPermissions(STORAGE);
        show(FilesApi.APK_NAME, "2");
        click("fusion_dialog_download_btn");
        assertDownloadedAndInstalled();
        // An uninterrupted download sends no Range header, so the list stays empty.
        assertTrue(((List<?>) server.state.get(FilesApi.RANGES)).isEmpty());
    }

    @Test
    public void pausedDownloadGoesOnInTheDialogAndAfterARestart() throws Exception {
        app.grantPermissions(STORAGE);
        show(FilesApi.APK_NAME, "2");
        click("fusion_dialog_download_btn");
        long first = pauseNow();
        // the game restarts: a new service, a new dialog; the record lets the download go on
        dialog.dismiss();
        // Destroying and nulling the service makes the next show build a new one, as after a real
        // restart.
        service.destroy();
        service = null;
        show(FilesApi.APK_NAME, "2");
        click("fusion_dialog_download_btn");
        long second = pauseNow();
        // More bytes after the second pause show the resume appended to the file instead of
        // starting over.
        assertTrue(second > first);
        // Clicking pause on a paused task resumes it, and the label flips back.
        click("fusion_dialog_pause_btn");
        assertEquals("暂停下载", pauseText());
        assertDownloadedAndInstalled();
        // Exactly two Range requests, each starting at the size a pause kept. For example, pauses
        // at 40000 and 90000 give [bytes=40000-, bytes=90000-].
        assertEquals("[bytes=" + first + "-, bytes=" + second + "-]", server.state.get(FilesApi.RANGES).toString());
    }

    @Test
    public void withoutUpdateDataTheDialogCloses() {
        // Built with no update data. It closes itself after show once the main looper runs, so the
        // looper is idled before the check.
        UpdateUIDialog bare = new UpdateUIDialog(activity);
        bare.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bare.isShowing());
    }

    @Test
    public void failedDownloadOffersARetry() throws Exception {
        app.grantPermissions(STORAGE);
        // A file the server does not have makes the download fail. The button then offers a retry,
        // and no installer starts.
        show("missing.apk", "2");
        click("fusion_dialog_download_btn");
        TestBackend.waitFor(() -> "重新下载".equals(pauseText()));
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void typeOneAndARefusedPermissionUseTheBrowser() throws Exception {
        app.grantPermissions(STORAGE);
        // Type "1" opens the link in the browser and creates no download task.
        show(FilesApi.APK_NAME, "1");
        click("fusion_dialog_download_btn");
        Intent browser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url() + "files/" + FilesApi.APK_NAME, browser.getDataString());
        assertTrue(DownLoadService.getDownLoadManager().getAllTask().isEmpty());

        // With permissions denied, type "2" asks through a fragment tagged
        // fusion_permission_fragment. The test answers for the system with both denied, and the
        // dialog falls back to the browser with the same link, again with no task.
        app.denyPermissions(STORAGE);
        dialog.dismiss();
        show(FilesApi.APK_NAME, "2");
        click("fusion_dialog_download_btn");
        TestBackend.waitFor(() -> activity.getFragmentManager().findFragmentByTag("fusion_permission_fragment") != null);
        Fragment asking = activity.getFragmentManager().findFragmentByTag("fusion_permission_fragment");
        asking.onRequestPermissionsResult(0x66, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(server.url() + "files/" + FilesApi.APK_NAME, app.getNextStartedActivity().getDataString());
        assertTrue(DownLoadService.getDownLoadManager().getAllTask().isEmpty());
    }
}
