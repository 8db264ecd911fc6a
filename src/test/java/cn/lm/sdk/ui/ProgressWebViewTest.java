/*
 * Checks the download listener that ProgressWebView installs, through both constructors. With
 * activity checking on, an intent nothing resolves is not started, so neither view starts
 * anything. With it off, a download starts ACTION_VIEW on the download URL.
 */
package cn.lm.sdk.ui;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** ProgressWebView hands a page's download to another app, and to none when none can take it. */
@RunWith(RobolectricTestRunner.class)
public class ProgressWebViewTest {

    @Test
    public void downloadGoesToAnAppAndWithoutOneIsDropped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // checkActivities(true) makes a start fail when no activity resolves the intent; the test
        // then expects nothing started and no exception escaping.
        shadowOf(activity.getApplication()).checkActivities(true);
        for (ProgressWebView web : new ProgressWebView[]{new ProgressWebView(activity), new ProgressWebView(activity, null)}) {
            shadowOf(web).getDownloadListener().onDownloadStart("https://dl.example/game.apk", "", "", "application/vnd.android.package-archive", 1);
        }
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getApplication()).checkActivities(false);
        // The mimetype is empty here, yet the URL is still expected as the intent's data.
        shadowOf(new ProgressWebView(activity)).getDownloadListener().onDownloadStart("https://dl.example/game.apk", "", "", "", 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        // Action and data are joined into one string, so a failure shows both at once.
        assertEquals(Intent.ACTION_VIEW + " https://dl.example/game.apk", view.getAction() + " " + view.getDataString());
    }
}
