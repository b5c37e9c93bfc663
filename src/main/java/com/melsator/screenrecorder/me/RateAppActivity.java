/*
 * Wires each star to rate with its own number and shows the stored rating on open. A tap stores
 * the rating, lights that many stars and, a second later, opens feedback or the store page; taps
 * in between are ignored.
 */
package com.melsator.screenrecorder.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.melsator.screenrecorder2.R;

/**
 * Five-star rating. The stars are stored as the rating, 4 or 5 of which end the exit flow's rate
 * prompts; 1 to 3 stars lead to feedback, 4 and 5 to the store page. Opened from the exit flow
 * (extra "isExit"), closing it closes the app too.
 */
public class RateAppActivity extends AppCompatActivity {
    private final int[] starIds = {R.id.imgStarLight1Rate, R.id.imgStarLight2Rate, R.id.imgStarLight3Rate,
            R.id.imgStarLight4Rate, R.id.imgStarLight5Rate};
    private final ImageView[] stars = new ImageView[starIds.length];
    private boolean rateEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_app);
        ActivityHelper.setStatusBarColor(this, R.color.status_bar);
        for (int i = 0; i < starIds.length; i++) {
            // Copied into a final local on each pass so each listener keeps its own star number, 1
            // to 5.
            final int rating = i + 1;
            stars[i] = findViewById(starIds[i]);
            stars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rate(rating);
                }
            });
        }
        findViewById(R.id.tvCloseRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        showStars(AppConfigHelper.getRating(this));
    }

    private void rate(final int rating) {
        // Blocks further taps until the delayed action has run, so a quick double tap opens only
        // one mail or store screen.
        if (!rateEnabled) return;
        rateEnabled = false;
        AppConfigHelper.setRating(this, rating);
        showStars(rating);
        // A Handler made here uses the looper of the thread handling the click, the main thread,
        // so the runnable can start activities.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rating <= 3) {
                    ActivityHelper.sendFeedback(RateAppActivity.this);
                } else {
                    ActivityHelper.openStorePage(RateAppActivity.this, getPackageName());
                }
                rateEnabled = true;
            }
        }, 1000);
    }

    private void showStars(int rating) {
        for (int i = 0; i < stars.length; i++) {
            // Example: rating 3 lights stars 0 to 2 and dims 3 and 4; a stored 0 lights none.
            stars[i].setImageResource(i < rating ? R.drawable.ic_star_selected : R.drawable.ic_star_un_selected);
        }
    }

    private void close() {
        if (getIntent().getBooleanExtra("isExit", false)) {
            // setPackage limits the broadcast to receivers in this app.
            sendBroadcast(new Intent("exitFromRateApp").setPackage(getPackageName()));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through close as well, so leaving this way still sends the exit broadcast.
        close();
    }
}
