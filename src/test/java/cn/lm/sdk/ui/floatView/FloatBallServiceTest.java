/*
 * Tests the floating ball. The first test enters a game role through PaymentActivityTest's helper.
 * It then checks the ball in the game activity's decor view: its start position, its click,
 * removal on pause and return on resume, and that logout keeps it away. The second test builds
 * FloatBallService directly and sets FlyingBall's logo fields by reflection. It then checks
 * placement from the init info, the fold after three seconds, the logo choice, the move to another
 * activity, and destroy. FlyingBall's static singleton field is cleared before each test.
 */
package cn.lm.sdk.ui.floatView;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.lm.sdk.PaymentActivityTest;
import cn.lm.sdk.apiAndCallback.ApiClient;
import cn.lm.sdk.entry.LongMaoinitInfo;
import cn.lm.sdk.ui.ActicitySide;

import com.bririrex.sdk.GameSDKProxy;
import com.daldara.DaldaraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import backend.BackendServer;
import support.Bridge;
import support.Singletons;
import support.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The float ball: bound at init, shown when the role enters the game, hidden on pause and
 * logout, its click opening the account centre; folding to the screen edge and its logos.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatBallServiceTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Backend server that the game start, role entry and logout talk to.
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Clears FlyingBall's static flyingBall field so state from an earlier test is not reused.
        Singletons.reset(FlyingBall.class, "flyingBall");
    }

    @Test
    public void ballShowsAfterRoleLoginOpensAccountCentreAndHidesOnPauseAndLogout() throws Exception {
        ActivityController<DaldaraActivity> game = PaymentActivityTest.startGameAndEnterRole(server);
        View ball = ball(game.get());
        assertNotNull(ball);
        assertFalse(FlyingBall.getInstance().isDisappear());
        // it starts where GameSdk's init puts it: at the right edge, half way down
        Point screen = new Point();
        game.get().getWindowManager().getDefaultDisplay().getSize(screen);
        FrameLayout.LayoutParams start = (FrameLayout.LayoutParams) ball.getLayoutParams();
        // The start point is past the middle horizontally and exactly half way vertically, e.g. a
        // screen 480 high gives topMargin 240.
        assertTrue(start.leftMargin > screen.x / 2);
        assertEquals(screen.y / 2, start.topMargin);

        // Drops activities started earlier, so the next one read is the one the click starts.
        shadowOf(app).clearNextStartedActivities();
        ball.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActicitySide.class.getName(), next.getComponent().getClassName());

        game.pause();
        // ball returns null once the view is no longer under the decor view.
        assertNull(ball(game.get()));
        assertTrue(FlyingBall.getInstance().isDisappear());
        game.resume();
        assertNotNull(ball(game.get()));

        // Empties the recorded callbacks so the wait below sees this logout's onLogoutResult and
        // not an older one.
        Bridge.clear();
        GameSDKProxy.logout("{}");
        // The logout answer arrives off the main thread; waitFor polls until it is recorded.
        TestBackend.waitFor(() -> Bridge.last("onLogoutResult") != null);
        assertNull(ball(game.get()));
        // logged out, the ball stays away until a role enters the game again
        game.pause().resume();
        assertNull(ball(game.get()));
    }

    @Test
    public void fullBallFoldsToTheEdgeAndUsesTheDownloadedLogos() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The service is created directly, not bound, and driven through init and displayFull.
        FloatBallService service = Robolectric.buildService(FloatBallService.class).create().get();
        File light = new File(app.getCacheDir(), "light.png");
        try (FileOutputStream out = new FileOutputStream(light)) {
            // A 4x4 PNG is enough for a file that decodes; only the light logo path gets a real
            // file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FlyingBall flyingBall = FlyingBall.getInstance();
        set(flyingBall, "hasOnlineLogo", true);
        set(flyingBall, "lightLogoPath", light.getAbsolutePath());
        set(flyingBall, "leftLogoPath", new File(app.getCacheDir(), "not-yet-downloaded.png").getAbsolutePath());

        LongMaoinitInfo leftEdge = new LongMaoinitInfo();
        // Only a y location is set; the ball is expected at leftMargin 0, the left edge.
        leftEdge.setyLocation(100);
        ApiClient.getInstance(app).setInitInfo(leftEdge);
        service.init(activity);
        service.displayFull(activity);
        View ball = ball(activity);
        ImageView logo = ball.findViewById(id("lmsdk_ball_logo", "id"));
        assertEquals(0, ((FrameLayout.LayoutParams) ball.getLayoutParams()).leftMargin);
        // getCreatedFromPath proves the logo was decoded from the light logo file and not from a
        // resource.
        assertEquals(light.getAbsolutePath(), shadowOf(((BitmapDrawable) logo.getDrawable()).getBitmap()).getCreatedFromPath());

        // 3 s later it folds half out of the screen; a logo still downloading gives the built-in one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A negative left margin means the ball now sits partly off the left edge.
        assertTrue(((FrameLayout.LayoutParams) ball.getLayoutParams()).leftMargin < 0);
        // The missing left logo file yields the built-in lmsdk_float_ball_small drawable.
        assertEquals(id("lmsdk_float_ball_small", "drawable"), shadowOf(logo.getDrawable()).getCreatedFromResId());

        // shown on another activity, it moves there
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // Displaying on a second activity removes the view from the first, which the two asserts
        // check.
        service.displayFull(other);
        assertNull(ball(activity));
        assertNotNull(ball(other));
        // destroy removes the ball and leaves the service reporting it as gone.
        service.destroy();
        assertNull(ball(other));
        assertTrue(service.isDisappear());
    }

    /**
     * Finds the ball by id in the activity's decor view, or null if it is not attached.
     */
    private View ball(Activity activity) {
        return activity.getWindow().getDecorView().findViewById(id("lmsdk_float_ball", "id"));
    }

    private int id(String name, String type) {
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    /**
     * Sets a private field by reflection; getDeclaredField sees only fields declared on the
     * object's own class, not inherited ones.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
