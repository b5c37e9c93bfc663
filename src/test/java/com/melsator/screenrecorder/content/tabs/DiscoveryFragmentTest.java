/*
 * Drives the discovery tab of MainActivity under Robolectric. It covers the more-games section fed
 * from a JSON list kept by AppConfigHelper, that section's hide and expand toggle and store links,
 * the upgrade button, and the star rating, which stores a score and later opens mail or the store
 * page. Each test reaches the tab through open(), which binds the screencast service, builds the
 * activity and clicks the discovery tab before any view is looked up. Started intents come from
 * the activity's shadow one at a time in order, so each check consumes the intent it inspects.
 */
package com.melsator.screenrecorder.content.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsator.screenrecorder.TestSupport;
import com.melsator.screenrecorder.content.MainActivity;
import com.melsator.screenrecorder.me.AppConfigHelper;
import com.melsator.screenrecorder.me.SplashActivity;
import com.melsator.screenrecorder.me.VipActivity;
import com.melsator.screenrecorder2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {
    /**
     * Two apps in the JSON shape the more-games grid reads; row 1 is Clock, and its packageName
     * app.clock is what ends up in the store link checked below.
     */
    private static final String TWO_APPS = "[{\"name\":\"Notes\",\"pathImage\":\"/none/notes.png\",\"packageName\":\"app.notes\","
            + "\"stateInstall\":\"0\",\"isLive\":true},{\"name\":\"Clock\",\"pathImage\":\"/none/clock.png\","
            + "\"packageName\":\"app.clock\",\"stateInstall\":\"0\",\"isLive\":false}]";

    /**
     * Kept so the rating test can pause, stop and destroy the very activity that open() built.
     */
    private ActivityController<MainActivity> controller;

    /**
     * The service is bound before the activity is built; the tab click then shows the discovery
     * tab, and the idle lets posted work run so the tab's views are filled when a test reads them.
     */
    private MainActivity open() {
        TestSupport.bindScreencastService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.lnDiscoveryMain).performClick();
        TestSupport.idle(100);
        return main;
    }

    /**
     * Returns the next started intent as a URI string, unwrapping a chooser: when the started
     * intent carries another intent in EXTRA_INTENT, that inner one is the real target, otherwise
     * the outer one is used as is.
     */
    private String next(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return (inner != null ? inner : intent).toUri(0);
    }

    @Test
    public void theSplashStoresNoMoreGameListSoTheSectionIsHidden() {
        Robolectric.setupActivity(SplashActivity.class);
        assertEquals("false", AppConfigHelper.getMoreGameConfig(RuntimeEnvironment.getApplication()));
        assertEquals(View.GONE, open().findViewById(R.id.lnMoregame).getVisibility());
    }

    @Test
    public void aStoredListFillsTheGridWhichHidesAndExpands() {
        AppConfigHelper.setMoreGameConfig(RuntimeEnvironment.getApplication(), TWO_APPS);
        MainActivity main = open();
        RecyclerView grid = main.findViewById(R.id.rvListMoregame);
        // The adapter holds one item per JSON entry, and tapping a row opens the store's details
        // page for that entry's packageName.
        assertEquals(2, grid.getAdapter().getItemCount());
        View clock = TestSupport.row(grid, 1);
        assertEquals("Clock", ((TextView) clock.findViewById(R.id.tvNameMoreGame)).getText().toString());
        clock.performClick();
        assertEquals("market://details?id=app.clock", shadowOf(main).getNextStartedActivity().getDataString());

        // The same text view toggles both ways: the first tap hides the grid and relabels itself
        // Expand, and the second tap shows the grid again.
        TextView hide = main.findViewById(R.id.tvHideMoreGame);
        hide.performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals("Expand", hide.getText().toString());
        hide.performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());

        main.findViewById(R.id.tvMoreGame).performClick();
        // Read through next() so that a chooser wrapper would not matter; only the
        // publisher-search prefix is checked.
        assertTrue(next(main).startsWith("market://search?q=pub:"));
        main.findViewById(R.id.tvUpgradeNowMain).performClick();
        Intent upgrade = shadowOf(main).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), upgrade.getComponent().getClassName());
        // The upgrade button starts VipActivity with a boolean extra named id set to true.
        assertTrue(upgrade.getBooleanExtra("id", false));
    }

    @Test
    public void starsStoreTheRatingAndLeadToFeedbackOrTheStore() {
        MainActivity main = open();
        // While a follow-up is pending, later taps do not replace the first score: tapping 3 and
        // then 5 leaves 3 stored. After the one-second wait, a score of 3 leads to a mailto:
        // feedback intent.
        main.findViewById(R.id.imgStarLight3Rate).performClick();
        main.findViewById(R.id.imgStarLight5Rate).performClick();
        assertEquals(3, AppConfigHelper.getRating(main));
        TestSupport.idle(1000);
        assertTrue(next(main).startsWith("mailto:"));

        // Once the earlier follow-up has run, a new tap is stored again; 4 stars leads to this
        // app's own store page instead of feedback, so 3 falls on the feedback side and 4 on the
        // store side.
        main.findViewById(R.id.imgStarLight4Rate).performClick();
        assertEquals(4, AppConfigHelper.getRating(main));
        TestSupport.idle(1000);
        assertEquals("market://details?id=" + main.getPackageName(), next(main));

        // The screen is left within the second: the follow-up opens nothing, and does not crash.
        main.findViewById(R.id.imgStarLight5Rate).performClick();
        // The activity is destroyed before the one-second delay passes. The pending follow-up then
        // finds the screen gone, so the score of 5 is still stored but no activity is started.
        controller.pause().stop().destroy();
        TestSupport.idle(1000);
        assertEquals(5, AppConfigHelper.getRating(main));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
