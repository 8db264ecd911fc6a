/*
 * Drives the two consent dialogs under Robolectric. Each test configures a singleton through its
 * fluent chain, calls create on a real activity, takes the newest dialog from ShadowDialog and
 * finds its views by resource name. Clicks go through performClick, and the listeners append to
 * the calls list, so the assertions compare the order of calls as a string. setUp resets both
 * singletons by reflection and moves the emulated clock forward, because create shows nothing
 * within 500 ms of a cancel.
 */
package fusion.lm.communal.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import support.Singletons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** LimitsDialog and PrivateDialog: texts, buttons, the checkbox rule and the links. */
@RunWith(RobolectricTestRunner.class)
public class ConsentDialogsTest {
    private Activity activity;
    /**
     * Each callback appends its name here. JUnit builds a new instance for every test method, so
     * the list starts empty in each test.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10)); // a device up for a while
        // Both singletons are cleared through their field named instace, so no title, text or
        // listener from an earlier test leaks into this one.
        for (Class<?> c : new Class<?>[]{LimitsDialog.class, PrivateDialog.class}) {
            Singletons.reset(c, "instace");
        }
    }

    /**
     * Looks a view up by its resource name, with getIdentifier in the activity's package.
     */
    private TextView view(Dialog dialog, String id) {
        return dialog.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    @Test
    public void limitsDialogConfirmAndCancel() {
        // cancle gets an empty string on purpose: the cancel-label assertion below checks that an
        // empty text keeps the layout's own label.
        LimitsDialog limits = LimitsDialog.getInstace().title("存储权限").message("需要存储权限以保存账号").cancle("").sure("去开启")
                .setOnTipItemClickListener(() -> calls.add("sure"));
        limits.create(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("存储权限", view(dialog, "tv_sava_dialog_title").getText().toString());
        assertEquals("需要存储权限以保存账号", view(dialog, "tv_sava_dialog_message").getText().toString());
        assertEquals("去开启", view(dialog, "tv_sava_dialog_confirg").getText().toString());
        assertEquals("取消", view(dialog, "tv_sava_dialog_cancel").getText().toString()); // "" keeps the layout's
        // Confirm must both dismiss the dialog and run the listener once, leaving exactly [sure].
        view(dialog, "tv_sava_dialog_confirg").performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[sure]", calls.toString());

        // A second create on the same singleton builds a new dialog. Cancel dismisses it without
        // calling the single-method listener, so calls stays [sure].
        limits.create(activity);
        Dialog second = ShadowDialog.getLatestDialog();
        view(second, "tv_sava_dialog_cancel").performClick();
        assertFalse(second.isShowing());
        assertEquals("[sure]", calls.toString());
        // within 500 ms of a cancel no new dialog comes up; later it does
        limits.create(activity);
        // The clock has not moved since the cancel, so this create shows nothing and the latest
        // dialog is still the cancelled one.
        assertSame(second, ShadowDialog.getLatestDialog());
        // 600 ms is past the 500 ms window after the cancel, so the next create shows a fresh
        // dialog.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        limits.create(activity);
        assertNotSame(second, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void privateDialogNeedsTheCheckboxAndOpensLinks() {
        // message gets an empty string and no title is set, yet both message views below carry two
        // links each and the title has its own text, so those texts come from the dialog itself.
        PrivateDialog.getInstace().message("").sure("同意").cancle("不同意").setOnTipItemClickListener(new PrivateDialog.OnTipItemClickListener() {
            @Override
            public void cancleClick() {
                calls.add("cancel");
            }

            @Override
            public void sureClick() {
                calls.add("sure");
            }

            @Override
            public void userClick() {
                calls.add("user");
            }

            @Override
            public void termsClick() {
                calls.add("terms");
            }
        }).create(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("用户协议和隐私政策", view(dialog, "tv_sava_dialog_title").getText().toString());
        assertEquals("同意", view(dialog, "tv_sava_dialog_confirg").getText().toString());

        // links in both texts, in the link colour
        for (String id : new String[]{"tv_sava_dialog_message", "tv_sava_dialog_message3"}) {
            // Each text must be a Spanned with exactly two ClickableSpans. Clicking every link in
            // both views makes four calls.
            Spanned text = (Spanned) view(dialog, id).getText();
            ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
            assertEquals(2, links.length);
            for (ClickableSpan link : links) {
                link.onClick(view(dialog, id));
            }
            // updateDrawState writes the link colour into a fresh TextPaint. It is compared with
            // the tealColor200 resource resolved with no theme.
            TextPaint paint = new TextPaint();
            links[0].updateDrawState(paint);
            assertEquals(activity.getResources().getColor(activity.getResources().getIdentifier("tealColor200", "color", activity.getPackageName()), null), paint.getColor());
        }
        // Two views times two links gives four calls. containsAll only proves that user and terms
        // both occur, not how they are split between the views.
        assertEquals(4, calls.size());
        assertTrue(calls.containsAll(java.util.Arrays.asList("user", "terms")));
        // Cleared so the button assertions below see only button clicks.
        calls.clear();

        // confirm without the checkbox: a toast, the dialog stays
        view(dialog, "tv_sava_dialog_confirg").performClick();
        assertTrue(dialog.isShowing());
        // The checkbox starts unticked, so confirm only shows this toast. sureClick is not called
        // and the dialog stays open.
        assertEquals("请勾选<网络服务协议与隐私协议>", ShadowToast.getTextOfLatestToast());
        ((CheckBox) dialog.findViewById(activity.getResources().getIdentifier("pb_login_acceptAgreement", "id", activity.getPackageName()))).setChecked(true);
        // Once the box is ticked, the same click dismisses the dialog and calls sureClick.
        view(dialog, "tv_sava_dialog_confirg").performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[sure]", calls.toString());

        // This create still shows a new dialog right after a confirm, and it keeps the listener
        // set earlier: the cancel click appends cancel after sure.
        PrivateDialog.getInstace().create(activity);
        view(ShadowDialog.getLatestDialog(), "tv_sava_dialog_cancel").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[sure, cancel]", calls.toString());
    }
}
