/*
 * Drives MainActivity under Robolectric through its tabs, drawer, back-button chain, rating
 * prompt, ad-consent flow, gift button and remove-ads button. Most tests begin with start(), which
 * binds the recording service, builds the activity and runs the main looper so startup work
 * completes. The looper clock moves only when idle is called. So every step that posts work or
 * animates is followed by an idle of fixed length before its effect is checked. navigate and
 * drawUntilSettled wrap the two common cases.
 */
package com.melsator.screenrecorder.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.navigation.NavigationView;
import com.melsator.screenrecorder.TestSupport;
import com.melsator.screenrecorder.me.AppConfigHelper;
import com.melsator.screenrecorder.me.PrivacyActivity;
import com.melsator.screenrecorder.me.RateAppActivity;
import com.melsator.screenrecorder2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Binds the service before setupActivity, which runs the activity through create, start and
     * resume. The 500 ms idle lets work posted during startup run.
     */
    private MainActivity start() {
        TestSupport.bindScreencastService();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestSupport.idle(500);
        return activity;
    }

    private int labelColor(MainActivity activity, int labelId) {
        return ((TextView) activity.findViewById(labelId)).getCurrentTextColor();
    }

    /**
     * performIdentifierAction runs the item's handler as a tap in the drawer would.
     * getNextStartedActivity pops the recorded start, so each call sees only that item's intent,
     * or null if the item opened none.
     */
    private Intent navigate(MainActivity activity, int itemId) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        TestSupport.idle(100);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The drawer settles only as frames are drawn. */
    private void drawUntilSettled(MainActivity activity) {
        // Sixty frames with 16 ms between them give the close animation close to a second of
        // looper time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            activity.getWindow().getDecorView().draw(canvas);
            TestSupport.idle(16);
        }
    }

    /**
     * Covers both directions: tapping a tab label moves the pager, and moving the pager directly
     * updates the static currentTab and the label colours.
     */
    @Test
    public void tabsFollowTapsAndSwipes() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // A selected label is drawn in the status_bar colour and an unselected one in gray_3.
        int highlighted = activity.getResources().getColor(R.color.status_bar);

        activity.findViewById(R.id.lnScreenshotMain).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(highlighted, labelColor(activity, R.id.tvScreenshotMain));
        assertEquals(activity.getResources().getColor(R.color.gray_3), labelColor(activity, R.id.tvVideoMain));

        pager.setCurrentItem(3);
        assertEquals(3, MainActivity.currentTab);
        assertEquals(highlighted, labelColor(activity, R.id.tvSettingMain));
    }

    @Test
    public void backClosesDrawerThenShowsDiscoveryThenTheExitDialog() {
        // With a stored rating of 5 the back chain does not detour to the rate screen, as the next
        // test checks.
        AppConfigHelper.setRating(RuntimeEnvironment.getApplication(), 5);
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);

        // The first back only closes the drawer and leaves the tab at 0.
        activity.onBackPressed();
        drawUntilSettled(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(0, MainActivity.currentTab);

        // With the drawer closed, back on tab 0 moves the pager to tab 2 instead of leaving.
        activity.onBackPressed();
        assertEquals(2, MainActivity.currentTab);

        // The exit dialog is a view inside the layout rather than a Dialog, so its visibility is
        // checked directly. 300 ms lets it appear.
        View exitDialog = activity.findViewById(R.id.lnDialogExitApp);
        activity.onBackPressed();
        TestSupport.idle(300);
        assertEquals(View.VISIBLE, exitDialog.getVisibility());
        activity.findViewById(R.id.tvCancelExitApp).performClick();
        assertEquals(View.GONE, exitDialog.getVisibility());

        // After cancel, the next back shows the dialog again, and confirming this time finishes
        // the activity.
        activity.onBackPressed();
        TestSupport.idle(300);
        activity.findViewById(R.id.tvYesExitApp).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Five stars picked from the rating view on the discovery tab stop the prompt, so twenty backs
     * start nothing. A later two-star rating brings the prompt back, marked with isExit.
     */
    @Test
    public void backOffersTheRateScreenUntilFourOrFiveStarsFromEitherScreen() {
        MainActivity activity = start();
        activity.findViewById(R.id.lnDiscoveryMain).performClick();
        TestSupport.idle(100);
        // The 1000 ms idle lets the rating be saved and any follow-up screen start. The next pop
        // discards that start, so the loop sees only starts caused by back.
        activity.findViewById(R.id.imgStarLight5Rate).performClick();
        TestSupport.idle(1000);
        shadowOf(activity).getNextStartedActivity();
        for (int press = 0; press < 20; press++) {
            activity.onBackPressed();
            TestSupport.idle(300);
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }

        // A separate RateAppActivity stores the new rating, and the test relies on the running
        // MainActivity reading it on later backs.
        Robolectric.setupActivity(RateAppActivity.class).findViewById(R.id.imgStarLight2Rate).performClick();
        TestSupport.idle(1000);
        shadowOf(activity).getNextStartedActivity();
        Intent rate = null;
        // The prompt can take several backs because back also switches tabs and opens the exit
        // dialog. Forty presses bound the search; if none starts it, rate stays null and the next
        // line throws.
        for (int press = 0; press < 40 && rate == null; press++) {
            activity.onBackPressed();
            TestSupport.idle(300);
            rate = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(RateAppActivity.class.getName(), rate.getComponent().getClassName());
        assertTrue(rate.getBooleanExtra("isExit", false));
    }

    /**
     * The settings item moves the pager to page 3 without starting an activity. Feedback and share
     * arrive as chooser intents whose EXTRA_INTENT holds the actual intent.
     */
    @Test
    public void drawerItemsOpenTheirScreensAndIntents() {
        MainActivity activity = start();
        navigate(activity, R.id.nav_setting);
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());

        assertEquals(RateAppActivity.class.getName(), navigate(activity, R.id.nav_rate_us).getComponent().getClassName());
        assertEquals(PrivacyActivity.class.getName(), navigate(activity, R.id.nav_policy).getComponent().getClassName());

        Intent feedback = navigate(activity, R.id.nav_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:" + activity.getString(R.string.FEEDBACK_EMAIL), feedback.getDataString());

        Intent share = navigate(activity, R.id.nav_share).getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the ending is checked: the shared text must end with the store query for this
        // package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + activity.getPackageName()));

        Intent store = navigate(activity, R.id.nav_moreapps);
        assertEquals("market://search?q=pub:" + activity.getString(R.string.PLAY_STORE_DEV_NAME), store.getDataString());
    }

    /**
     * Before start the stored consent status is UNKNOWN. Starting the activity stores
     * NON_PERSONALIZED.
     */
    @Test
    public void firstStartRunsTheConsentFlowAndStoresAStatus() {
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).a());
        MainActivity activity = start();
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(activity).a());
        assertTrue(MainActivity.adMobInterstitial.b());
    }

    @Test
    public void giftAddsOneToTenGemsAndShowsTheTotalInTheDrawer() {
        // Starting from 12 gems, a gift of 1 to 10 gives a total from 13 to 22, the range asserted
        // below. The drawer header must show that total, and the progress dialog must be closed by
        // then.
        AppConfigHelper.setGems(RuntimeEnvironment.getApplication(), 12);
        MainActivity activity = start();
        activity.findViewById(R.id.imgGift).performClick();
        // Lets the gift dialog show before its positive button is pressed.
        TestSupport.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);

        int gems = AppConfigHelper.getGems(activity);
        assertTrue(String.valueOf(gems), gems >= 13 && gems <= 22);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        TextView shown = navigation.getHeaderView(0).findViewById(R.id.tvGems);
        assertEquals(String.valueOf(gems), shown.getText().toString());
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    @Test
    public void giftWithoutNetworkOnlyAsksToCheckIt() {
        MainActivity activity = start();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection. Confirming the gift then
        // only shows the check_internet toast and the count stays 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.imgGift).performClick();
        TestSupport.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        assertEquals(activity.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppConfigHelper.getGems(activity));
    }

    /**
     * Only create has run, so billing is not ready and the first tap just toasts
     * billing_not_initialized. After 100 ms billing is ready and a purchase attempt ends as
     * cancelled. hasRemoveAds then follows the purchased state set by setPurchasedForTest each
     * time onProductPurchased is called, including the change back to false.
     */
    @Test
    public void removeAdsWaitsForBillingAndItsStateFollowsBilling() {
        TestSupport.bindScreencastService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        activity.findViewById(R.id.imgRemoveAds).performClick();
        assertEquals(activity.getString(R.string.billing_not_initialized), ShadowToast.getTextOfLatestToast());

        TestSupport.idle(100);
        activity.findViewById(R.id.imgRemoveAds).performClick();
        TestSupport.idle(100);
        assertEquals(activity.getString(R.string.purchase_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfigHelper.hasRemoveAds(activity));

        String product = activity.getString(R.string.ID_REMOVE_ADS);
        BillingProcessor.setPurchasedForTest(product, true);
        activity.onProductPurchased(product, null);
        assertTrue(AppConfigHelper.hasRemoveAds(activity));
        BillingProcessor.setPurchasedForTest(product, false);
        activity.onProductPurchased(product, null);
        assertFalse(AppConfigHelper.hasRemoveAds(activity));
    }
}
