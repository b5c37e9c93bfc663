/*
 * Robolectric tests of the rating prompt and the privacy page. RateAppActivity is built with an
 * "isExit" extra, a star or close view is clicked, and the test then reads the stored rating, the
 * next started intent or the finishing state. The effect of a star click is checked only after
 * TestSupport.idle(1000). One test keeps a MainActivity alive to show that a prompt opened from
 * the exit flow finishes it as well. The privacy test checks that the WebView loads a bundled
 * asset that is not empty.
 */
package com.melsator.screenrecorder.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.melsator.screenrecorder.TestSupport;
import com.melsator.screenrecorder.content.MainActivity;
import com.melsator.screenrecorder2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class RateAndPrivacyTest {
    private RateAppActivity rate(boolean fromExit) {
        return Robolectric.buildActivity(RateAppActivity.class, new Intent().putExtra("isExit", fromExit)).setup().get();
    }

    @Test
    public void fiveStarsOpenTheStoreAndEndTheRatePrompts() {
        RateAppActivity activity = rate(false);
        activity.findViewById(R.id.imgStarLight5Rate).performClick();
        // The fifth star stores a rating of 5 through AppConfigHelper at once, before any idling.
        assertEquals(5, AppConfigHelper.getRating(activity));
        TestSupport.idle(1000);
        // The store intent uses the market scheme with the app's own package as the id.
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAStoreAppTheStoresWebPageOpens() {
        RateAppActivity activity = rate(false);
        // checkActivities(true) makes the shadow refuse intents that no activity resolves, so the
        // market intent cannot start and only the https page registered below for a browser can.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        activity.findViewById(R.id.imgStarLight4Rate).performClick();
        TestSupport.idle(1000);
        // Only the data URIs are compared, because the activity builds its own Intent and Intent
        // equality is identity.
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void twoStarsLeadToFeedback() {
        RateAppActivity activity = rate(false);
        activity.findViewById(R.id.imgStarLight2Rate).performClick();
        TestSupport.idle(1000);
        // Two stars lead to an intent that wraps an ACTION_SENDTO intent in EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    }

    @Test
    public void closingTheScreenOpenedFromTheExitFlowClosesTheApp() {
        // TestSupport.bindScreencastService runs before MainActivity is set up.
        TestSupport.bindScreencastService();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With isExit false, closing finishes only the prompt and MainActivity stays.
        RateAppActivity alone = rate(false);
        alone.findViewById(R.id.tvCloseRate).performClick();
        TestSupport.idle(0);
        assertTrue(alone.isFinishing());
        assertFalse(main.isFinishing());

        // With isExit true, back on the prompt also finishes MainActivity after
        // TestSupport.idle(0).
        rate(true).onBackPressed();
        TestSupport.idle(0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void privacyShowsThePageTheAppShips() throws IOException {
        PrivacyActivity activity = Robolectric.setupActivity(PrivacyActivity.class);
        String url = shadowOf((WebView) activity.findViewById(R.id.webPrivacy)).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy_policy.html", url);
        try (InputStream page = activity.getAssets().open("privacy_policy.html")) {
            // read returns -1 at end of stream, so a value above 0 shows that the asset has a
            // first byte and that the byte is not zero.
            assertTrue(page.read() > 0);
        }
    }
}
