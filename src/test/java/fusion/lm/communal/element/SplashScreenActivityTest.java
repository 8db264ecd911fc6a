/*
 * Launches the splash activity and follows both start paths. With no stored agreement it must show
 * the consent dialog and start nothing until the checkbox is ticked and confirm is clicked. With
 * the GANKAGREE preference already true it must show no dialog at all. Both paths end in
 * assertGameStarted, which takes the next started intent, checks its target class and that the
 * splash is finishing, and reads the SDK's private myapplication field to confirm the application
 * hook received this app.
 */
package fusion.lm.communal.element;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import fusion.lm.communal.dialog.PrivateDialog;
import fusion.lm.communal.utils.various.SharePreferencesUtil;
import fusion.lm.means.proxy.FusionCommonSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

import support.Singletons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start screen: the consent dialog the first time (its links, then agree), straight on after
 * an earlier agreement; both run the SDK's application hooks and open the game activity named by
 * fusion_lm_entryactivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the PrivateDialog singleton so no dialog or listener from another test carries
        // into this one.
        Singletons.reset(PrivateDialog.class, "instace");
        // the emulated clock starts near 0, inside PrivateDialog's 500 ms guard
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /**
     * Resolves a view id by name in the application's package, as the dialog's layout names them.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /**
     * Reads the private myapplication field of the FusionCommonSdk singleton by reflection, so the
     * test can check which Application the hooks were given.
     */
    private Object sdkApplication() throws Exception {
        Field field = FusionCommonSdk.class.getDeclaredField("myapplication");
        field.setAccessible(true);
        return field.get(FusionCommonSdk.getInstance());
    }

    private void assertGameStarted(SplashScreenActivity splash) throws Exception {
        // getNextStartedActivity removes the intent it returns, so any link intents must already
        // have been taken before this call.
        Intent game = shadowOf(app).getNextStartedActivity();
        assertEquals("com.daldara.DaldaraActivity", game.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertSame(app, sdkApplication());
    }

    @Test
    public void firstStartAsksForConsentThenGoesToTheGame() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing may start before consent: no activity has been started while the dialog shows.
        assertNull(shadowOf(app).getNextStartedActivity());

        // the two links of the first message open the agreement pages
        Spanned message = (Spanned) ((TextView) dialog.findViewById(id("tv_sava_dialog_message"))).getText();
        ClickableSpan[] links = message.getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The links are clicked with a null widget. Each starts a view intent whose data is an
        // agreement page, and reading it removes that intent before the next click.
        links[0].onClick(null);
        assertEquals("https://agreement.example/res/agreement/user_agreement.html", shadowOf(app).getNextStartedActivity().getDataString());
        links[1].onClick(null);
        assertEquals("https://agreement.example/res/agreement/privacy.html", shadowOf(app).getNextStartedActivity().getDataString());

        ((CheckBox) dialog.findViewById(id("pb_login_acceptAgreement"))).setChecked(true);
        dialog.findViewById(id("tv_sava_dialog_confirg")).performClick();
        assertGameStarted(splash);
    }

    @Test
    public void anEarlierAgreementGoesStraightToTheGame() throws Exception {
        // Stores the flag before the activity is built, so its start already sees the earlier
        // agreement.
        SharePreferencesUtil.setBoolean(app, "GANKAGREE", true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // No dialog at all was shown in this test; the game is started directly.
        assertNull(ShadowDialog.getLatestDialog());
        assertGameStarted(splash);
    }
}
