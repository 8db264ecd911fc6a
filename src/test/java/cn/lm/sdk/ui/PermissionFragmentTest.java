/*
 * Checks that PermissionFragment turns each request into the right listener call. Each test adds a
 * new fragment to a fresh FragmentActivity and calls requestPermissions with a permission list, a
 * flag and the listener. The system's answer is then played back through the activity's
 * onRequestPermissionsResult. The listener appends "granted" or "denied" to one list, and the
 * asserts read that list whole. Further cases cover a stored refusal that skips the system
 * request, and the tips dialog whose action opens the app's settings page and re-checks on return.
 */
package cn.lm.sdk.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import fusion.lm.communal.utils.various.SharePreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PermissionFragment: granted, denied, the stored refusal, and the settings round trip. */
@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentTest {
    /**
     * Two permissions requested together; the answer helper gives every requested permission the
     * same result.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private FragmentActivity activity;
    private PermissionFragment fragment;
    /**
     * Listener calls in arrival order, so one string compare checks both order and count, e.g.
     * "[granted, denied, denied]".
     */
    private final List<String> answers = new ArrayList<>();
    private final PermissionFragment.PermissionListener listener = new PermissionFragment.PermissionListener() {
        @Override
        public void onPermissionGranted() {
            answers.add("granted");
        }

        @Override
        public void onPermissionDenied() {
            answers.add("denied");
        }
    };

    /** A fresh activity: the system takes one request at a time per activity. */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new PermissionFragment();
        // commitNow attaches the fragment synchronously, so it can issue a request on the very
        // next line.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "permission").commitNow();
    }

    /** The system's answer to the last request, delivered as the activity gets it. */
    private void answer(int result) {
        // The shadow keeps the activity's last request; replaying its request code lets the
        // activity route the result back to the fragment that asked.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every slot is filled with the same value, so GRANTED grants the whole request and DENIED
        // refuses all of it.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void grantedAndDenied() {
        fragment.requestPermissions(STORAGE, false, listener);
        answer(PackageManager.PERMISSION_GRANTED);
        // setUp builds a new activity and fragment, because the previous pair has already had its
        // request answered.
        setUp();
        fragment.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, false, listener);
        answer(PackageManager.PERMISSION_DENIED);
        // an interrupted request comes back with no results: denied
        setUp();
        fragment.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, false, listener);
        // Empty permission and result arrays, the shape of an interrupted request; the expected
        // answer is denied.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals("[granted, denied, denied]", answers.toString());
    }

    @Test
    public void storedStorageRefusalAnswersDeniedWithoutAsking() {
        // With this stored flag set, assertNull shows no system request was made at all.
        SharePreferencesUtil.setBoolean(activity, "SDK_WRITE_EXTERNAL_STORAGE", true);
        fragment.requestPermissions(STORAGE, false, listener);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("[denied]", answers.toString());
    }

    /**
     * Returns the action button of the latest dialog, failing first if that dialog is not showing.
     */
    private TextView tipsAction() {
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        return tips.findViewById(activity.getResources().getIdentifier("btn_tips_action", "id", activity.getPackageName()));
    }

    @Test
    public void deniedGoesToSettingsAndRechecksOnReturn() {
        // The package's app-details settings intent is registered with the shadow package manager
        // so it resolves; the last test leaves it unregistered.
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "AppDetails";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(settings, info);

        // The true flag lets a denial lead to the tips dialog instead of an immediate answer,
        // which is why the list stays empty after the denial.
        fragment.requestPermissions(STORAGE, true, listener);
        answer(PackageManager.PERMISSION_DENIED);
        assertTrue(answers.isEmpty());
        TextView action = tipsAction();
        assertEquals("打开设置", action.getText().toString());
        action.performClick();
        // The settings page is started for a result, so the fragment is called back when the user
        // returns.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:" + activity.getPackageName(), started.getDataString());

        // the user grants both in settings and comes back
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // The result code is RESULT_CANCELED, yet granted is expected, so the outcome comes from
        // re-checking the permissions, not from the code.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals("[granted]", answers.toString());
    }

    @Test
    public void deniedWithoutSettingsScreenToastsAndAnswersDenied() {
        // Nothing is registered for the settings intent here, so the action falls back to a toast
        // and a single denied answer.
        fragment.requestPermissions(STORAGE, true, listener);
        answer(PackageManager.PERMISSION_DENIED);
        tipsAction().performClick();
        assertEquals("请打开应用设置授权存储、设备信息权限", ShadowToast.getTextOfLatestToast());
        assertEquals("[denied]", answers.toString());
    }
}
