/*
 * Drives the login screen to its help link and checks the dialog that opens. The test seeds the
 * shared init result with a help_url holding two entries joined by an underscore. It resets the
 * session and both phone-login flags, then starts LoginActivity with type 0. It clicks the help
 * link and reads the dialog's item list and close button, each found by resource name.
 */
package cn.lm.sdk.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.LoginActivity;
import cn.lm.sdk.entry.InitResult;
import cn.lm.sdk.util.SpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help dialog as the login screen opens it: the init answer's help lines and its close button. */
@RunWith(RobolectricTestRunner.class)
public class HelpDialogTest {

    @Test
    public void loginScreenHelpShowsTheHelpLines() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The help_url text is expected to split at the underscore into two rows, shown in the
        // same order as they appear here.
        CallbackResultService.initResult = new InitResult(new JSONObject().put("help_url", "客服电话: 4008000000_客服QQ: 800000000"));
        // These are static fields that outlive a single test, so they are reset before the
        // activity reads them; stale values could pick a different first screen.
        CallbackResultService.mSession = null;
        CallbackResultService.isAutoPhoneLogin = false;
        SpUtils.setBooleanValue(app, "phoneLoginAuth", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("type", 0)).setup().get();
        // Runs the work the activity posted during setup, so the help link is in place before it
        // is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Ids are resolved by name at run time through getIdentifier, because the SDK's layouts
        // are looked up the same way rather than through a generated R class.
        login.findViewById(app.getResources().getIdentifier("tv_help", "id", app.getPackageName())).performClick();
        // getLatestDialog returns the most recently shown dialog, so this must be the one the
        // click just opened.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelpUIDialog && help.isShowing());
        ViewGroup items = help.findViewById(app.getResources().getIdentifier("lmsdk_help_items", "id", app.getPackageName()));
        assertEquals(2, items.getChildCount());
        assertEquals("客服电话: 4008000000", ((TextView) items.getChildAt(0)).getText().toString());
        assertEquals("客服QQ: 800000000", ((TextView) items.getChildAt(1)).getText().toString());

        // The close button must dismiss this same dialog instance, which the next assert checks.
        help.findViewById(app.getResources().getIdentifier("lmsdk_help_close", "id", app.getPackageName())).performClick();
        assertFalse(help.isShowing());
    }
}
