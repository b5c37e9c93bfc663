/*
 * Gets screen-capture consent through MediaProjectionManager, passes the resulting MediaProjection
 * to ScreencastProxy.startCapture, then shows an optional five-second countdown and closes.
 * startCountdown runs twice: first with no projection, when it only launches the consent screen,
 * and again from onActivityResult once the projection is set. If the saved start delay is zero, it
 * is set to 5000 for this run and put back to zero in onDestroy. When the projection stops, its
 * callback clears the field and stops capture.
 */
package com.melsator.screenrecorder.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melsator.screenrecorder.util.RecorderSettings;
import com.melsator.screenrecorder.cast.ScreencastProxy;
import com.melsator.screenrecorder2.R;

public class StartScreencastActivity extends AppCompatActivity {
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    /**
     * The number shown next; it starts at 5 and each timer tick decrements it.
     */
    private int countdownSeconds;
    TextView countdownText;
    /**
     * Becomes false only when startCountdown replaced a zero start delay, so that onDestroy knows
     * to restore 0.
     */
    boolean keepStartDelay = true;

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start_screencast);
        ActivityHelper.setStatusBarColor(this, R.color.translucent_3);
        countdownText=findViewById(R.id.tvCountdown);
        // Hidden until showCountdown reveals it, and it stays hidden when the countdown setting is
        // off.
        countdownText.setVisibility(View.GONE);
        NativeAdLoader.loadNativeAd(findViewById(R.id.lnNative),StartScreencastActivity.this,false);
        startCountdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the zero delay that startCountdown replaced with 5000; a nonzero delay set by
        // the user is left alone.
        if (!keepStartDelay) {
            RecorderSettings.getInstance().setStartDelay(0L);
        }
    }

    void startCountdown (){
        try{
        ActivityHelper.logMessage("StartScreencastActivity");

        // Fetched on every call, because onActivityResult uses this instance to turn the consent
        // result into a projection.
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if(mediaProjection == null) {
            ActivityHelper.logMessage("mMediaProjection == null");

            // Ask for capture permission; the result comes back in onActivityResult
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 2133);
            return;
        }

        long startRecordingDelay = RecorderSettings.getInstance().getStartDelay();
        // The 5000 ms delay is stored before startCapture is called, so it is already in the
        // settings when capture starts.
        if (startRecordingDelay == 0) {
            keepStartDelay = false;
            RecorderSettings.getInstance().setStartDelay(5000);
        }

        // Capture starts before the countdown appears; the saved setting decides whether audio is
        // recorded.
        ScreencastProxy.startCapture(getApplicationContext(), mediaProjection, RecorderSettings.getInstance().shouldRecordAudio());
        // 5 is shown before the timer starts. Each tick, the first of which comes at once, shows
        // the current value and decrements it, so 5 to 1 are shown a second each.
        countdownSeconds = 5;
        showCountdown("" + countdownSeconds);
        try {
            // Runs 5000 ms in 1000 ms steps; onFinish zeroes the counter and closes the activity.
            new CountDownTimer(5000, 1000) {

                public void onTick(long millisUntilFinished) {
                    showCountdown("" + countdownSeconds);
                    countdownSeconds--;
                }

                public void onFinish() {
                    countdownSeconds=0;
                    finish();
                }
            }.start();

        }catch (Exception e){e.printStackTrace();
            ActivityHelper.logMessage("StartScreencastActivity err " + e.getMessage());

        }
        }catch (Exception e){
            // Any failure during setup, startCapture included, is logged and closes the activity.
            ActivityHelper.logMessage("StartScreencastActivity err 2 " + e.getMessage());

            finish();
            e.printStackTrace();}

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityHelper.logMessage("111");
        // Results for other request codes go only to super and are ignored here.
        if(requestCode != 2133) {
            ActivityHelper.logMessage("222");
            return;
        }
        ActivityHelper.logMessage("333");
        // If the user refuses, a toast is shown and the activity finishes without starting
        // capture.
        if(resultCode != Activity.RESULT_OK) {
            Toast.makeText(this, "User denied screen sharing permission", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ActivityHelper.logMessage("444 : " + resultCode);
        // Must be set before startCountdown runs again, because a non-null projection is what
        // makes it skip the consent request.
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        if(data == null )
        {
            ActivityHelper.logMessage("444 --- null");
        }else
        { ActivityHelper.logMessage("444 --- not null");}
        ActivityHelper.logMessage("555");
        // A null handler means the callback runs on the calling thread's looper; when the
        // projection stops, releaseProjection stops capture.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                super.onStop();
                releaseProjection();
            }
        }, null);
        ActivityHelper.logMessage("666");
        startCountdown();
        ActivityHelper.logMessage("777");
    }
    private void releaseProjection() {
        // With the field cleared, a later startCountdown call would ask for consent again.
        mediaProjection = null;
        ScreencastProxy.stopCapture(getApplicationContext());
    }

    protected void showCountdown(final String text){
        // With the setting off, nothing is shown, but the timer still runs and finishes the
        // activity.
        if (RecorderSettings.getInstance().isCountdownEnabled()) {

            countdownText.setVisibility(View.VISIBLE);
            countdownText.setText(text);
            // A "0" text is shown only briefly and hidden again after 500 ms.
            if(text.equals("0")){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        countdownText.setVisibility(View.GONE);
                    }
                }, 500);
            }
        }
    }

}
