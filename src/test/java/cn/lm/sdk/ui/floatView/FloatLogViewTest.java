/*
 * Tests the floating log window and the click counter that opens it. FloatLogView.getInstance
 * gives a window added to the window manager, and the tests find it by its log text view. Lines
 * are fed through its private handler as message 101, as the reader thread would send them, and
 * the search, save and close controls are pressed. A second test swaps in cat as the log command
 * and counts reader processes among the JVM's children. The last test drives ViewClickTimes with
 * the shadow clock.
 */
package cn.lm.sdk.ui.floatView;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lm.sdk.util.ViewClickTimes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import support.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating log window: lines in, search, save, close; and ViewClickTimes that opens it. */
@RunWith(RobolectricTestRunner.class)
public class FloatLogViewTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The log windows the window manager holds (beside the activity's own). */
    private List<View> windows() {
        // The shadow window manager lists every added view, including the activity's decor;
        // keeping only views that hold the log text view leaves the log windows.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> windows = new ArrayList<>();
        for (View view : wm.getViews()) {
            if (find(view, "pb_float_log_tv") != null) {
                windows.add(view);
            }
        }
        return windows;
    }

    private <T extends View> T find(View root, String id) {
        return root.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /** A line as the logcat reader hands it over. */
    private void logLine(FloatLogView logView, String line) throws Exception {
        // mTimerHandler is private, so the handler is reached through reflection.
        Field f = FloatLogView.class.getDeclaredField("mTimerHandler");
        f.setAccessible(true);
        ((Handler) f.get(logView)).obtainMessage(101, line).sendToTarget();
        // Idling runs the handler before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showSearchSaveAndClose() throws Exception {
        FloatLogView logView = FloatLogView.getInstance(activity);
        logView.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, windows().size());
        View window = windows().get(0);
        TextView log = find(window, "pb_float_log_tv");

        logLine(logView, "D fusion_sdk: login ok");
        logLine(logView, "12-01 E fusion_sdk: pay failed http://127.0.0.1/pay");
        logLine(logView, "D fusion_sdk: logout");
        assertTrue(log.getText().toString().contains("login ok"));
        assertTrue(log.getText().toString().contains("pay failed http://127.0.0.1/pay"));

        ((EditText) find(window, "pb_search_content_et")).setText(" log ");
        find(window, "pb_search_enter_iv").performClick();
        String shown = log.getText().toString();
        assertTrue(shown.startsWith("--------------search info------------"));
        assertTrue(shown.contains("login ok") && shown.contains("logout"));
        assertFalse(shown.contains("pay failed"));
        // the search also filters the lines that come after it
        logLine(logView, "D fusion_sdk: init");
        logLine(logView, "D fusion_sdk: relogin");
        assertFalse(log.getText().toString().contains("init"));
        assertTrue(log.getText().toString().contains("relogin"));

        find(window, "pb_float_log_save_tv").performClick();
        // The log goes under external storage at Android/data/<package>/files/log.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + activity.getPackageName() + "/files/log");
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith("_log.txt"));
        // The saved file holds exactly the shown text, here the search result, in UTF-8.
        assertEquals(log.getText().toString(), new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8));
        assertEquals("保存日志成功", ShadowToast.getTextOfLatestToast());
        // a second save within 10 s is ignored
        ShadowToast.reset();
        find(window, "pb_float_log_save_tv").performClick();
        assertNull(ShadowToast.getTextOfLatestToast());

        find(window, "pb_flaot_log_close_iv").performClick();
        assertTrue(windows().isEmpty());
    }

    /** The log readers running: each is a child process of the app. */
    private static long readers() {
        // Counts child processes whose command ends in /cat; ProcessHandle needs Java 9 or later.
        return ProcessHandle.current().children().filter(p -> p.info().command().orElse("").endsWith("/cat")).count();
    }

    @Test
    public void oneReaderWhileShownNoneOnceClosedOrReplaced() throws Exception {
        FloatLogView logView = FloatLogView.getInstance(activity);
        Field command = FloatLogView.class.getDeclaredField("mCommand");
        command.setAccessible(true);
        command.set(logView, "cat"); // in place of logcat: a reader whose stream stays open
        logView.show();
        shadowOf(Looper.getMainLooper()).idle();
        // A second show while already shown must not start another reader; the count below must
        // stay 1.
        logView.show();
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.waitFor(() -> readers() > 0);
        // Gives a wrongly started second reader time to appear before the count is taken.
        Thread.sleep(300);
        assertEquals(1, readers());

        View window = windows().get(0);
        find(window, "pb_flaot_log_close_iv").performClick();
        // Closing must end the reader process; the reader thread is joined before showing again so
        // the next count is not racing it.
        TestBackend.waitFor(() -> readers() == 0);
        Field thread = FloatLogView.class.getDeclaredField("mLogThread");
        thread.setAccessible(true);
        ((Thread) thread.get(logView)).join(5000);
        // shown again, it reads again; a window for another activity ends this one's reader
        logView.show();
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.waitFor(() -> readers() == 1);
        // Asking for an instance for a new activity must end this window's reader.
        FloatLogView.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        TestBackend.waitFor(() -> readers() == 0);
    }

    @Test
    public void viewClickTimesFiresAfterNClicksInTime() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10)); // a device that has been up a while
        View view = new View(activity);
        int[] fired = {0};
        // Fires after 3 clicks within 1000 ms. Clicks come at 10000, 10000, 11200, 11200 and 11500
        // ms. The last three end at 11200 span 1200 ms, too long; the three ending at 11500 span
        // 300 ms, so it fires once.
        ViewClickTimes.setClickTimes(view, 3, 1000, () -> fired[0]++);
        view.performClick();
        view.performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1200));
        view.performClick(); // the first of these three was too long ago
        assertEquals(0, fired[0]);
        view.performClick();
        assertEquals(0, fired[0]);
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        view.performClick();
        assertEquals(1, fired[0]);
        view.performClick(); // counting starts again
        assertEquals(1, fired[0]);
    }
}
