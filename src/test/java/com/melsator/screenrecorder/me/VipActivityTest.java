/*
 * Robolectric tests of the subscription screen. They check that its close button stays hidden
 * until TestSupport.idle(1500), where closing leads depending on the "id" extra, and how billing
 * answers change the state AppConfigHelper stores. The billing processor posts its answers to the
 * main thread, so each click is followed by an idle before the assertions.
 */
package com.melsator.screenrecorder.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.melsator.screenrecorder.TestSupport;
import com.melsator.screenrecorder.content.MainActivity;
import com.melsator.screenrecorder2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {
    @Test
    public void closesOnlyAfterOneAndAHalfSecondsAndThenOpensTheMainScreen() {
        VipActivity activity = Robolectric.setupActivity(VipActivity.class);
        // The close button starts INVISIBLE, not GONE, and back pressed before the delay leaves
        // the activity running.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bt_close_free_trial).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        TestSupport.idle(1500);
        activity.findViewById(R.id.bt_close_free_trial).performClick();
        assertTrue(activity.isFinishing());
        // Without the "id" extra, closing also starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openedWithIdTrueItOnlyReturnsToTheCaller() {
        Intent intent = new Intent().putExtra("id", true);
        VipActivity activity = Robolectric.buildActivity(VipActivity.class, intent).setup().get();
        TestSupport.idle(1500);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // With "id" true, back only finishes, so no activity is started at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theSubscriptionAnswersUnpaidAndAPurchaseMakesTheUserVip() {
        VipActivity activity = Robolectric.setupActivity(VipActivity.class);
        // The idle before the click lets tasks posted during setup run first.
        TestSupport.idle(100);
        activity.findViewById(R.id.bt_start_free_trial).performClick();
        TestSupport.idle(100);
        // The billing processor refuses every purchase and subscription with a posted billing
        // error, and the screen shows this toast while the user stays non-VIP.
        assertEquals("Unable to process billing", ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfigHelper.isVip(activity));

        AppConfigHelper.setBonusCount(activity, 3);
        // onProductPurchased is called directly with the subscription id and null details, as the
        // store would report a purchase. Afterwards the user is VIP and ad-free, and the bonus
        // count has gone from 3 to 1002.
        activity.onProductPurchased(activity.getString(R.string.ID_SUBSCRIPTION), null);
        assertTrue(AppConfigHelper.isVip(activity));
        assertTrue(AppConfigHelper.isAdFree(activity));
        assertEquals(1002, AppConfigHelper.getBonusCount(activity));
    }
}
