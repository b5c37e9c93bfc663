/*
 * Previews a recorded video by path, with buttons to view, share or delete it and a close control.
 * onCreate takes the path from the "path" extra and finishes at once when it is missing or empty,
 * before any view is bound. A Handler keeps the close button hidden and back navigation blocked
 * for 2000 ms, and the ready flag carries that state to onBackPressed.
 */
package com.melsator.screenrecorder.me;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.melsator.screenrecorder.util.FileHelper;
import com.melsator.screenrecorder2.R;

import java.io.File;

public class PreviewVideoActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView previewImage;
    ImageView closeButton;
    Button deleteButton;
    Button viewButton;
    Button shareButton;
    /**
     * False until the 2000 ms timer in onCreate fires; onBackPressed ignores back presses while it
     * is false.
     */
    boolean ready;
    String videoPath = null;

    /**
     * Deletes the file and schedules finish 200 ms later on the main thread whatever the outcome;
     * the toast reports success or failure.
     */
    private void deleteVideo() {
        try {
            boolean deleted = new File(videoPath).delete();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
            Toast.makeText(this, deleted ? "Delete success" : "Delete failed", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        previewImage = findViewById(R.id.imgPreviewVideo);
        closeButton = findViewById(R.id.imgClose);
        deleteButton = findViewById(R.id.btDelete);
        viewButton = findViewById(R.id.btView);
        shareButton = findViewById(R.id.btShare);

        shareButton.setOnClickListener(this);
        viewButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
    }

    private void loadPreview() {
        try {
            // Glide loads a thumbnail from the video path; the same drawable serves as both the
            // placeholder and the error image.
            RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(videoPath);
            RequestOptions requestOptions = RequestOptions.placeholderOf(R.drawable.ic_moregame_default).error(R.drawable.ic_moregame_default);
            requestBuilder.apply(requestOptions);
            requestBuilder.into(previewImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareVideo() {
        try {
            FileHelper.shareVideo(this, videoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void viewVideo() {
        try {
            FileHelper.openVideo(this, videoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (ready) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Close finishes the activity, tapping the preview opens the video like the view button,
        // and the other ids go through the switch.
        if (id != R.id.imgClose) {
            if (id != R.id.imgPreviewVideo) {
                switch (id) {
                    case R.id.btDelete:
                        deleteVideo();
                        return;
                    case R.id.btShare:
                        shareVideo();
                        return;
                    case R.id.btView:
                        viewVideo();
                        return;
                    default:
                        return;
                }
            }
            viewVideo();
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_preview_video);
        ActivityHelper.setStatusBarColor(this, R.color.black);
        NativeAdLoader.loadNativeAd(findViewById(R.id.lnNative), this, false);
        try {
            if (getIntent().hasExtra("path")) {
                videoPath = getIntent().getStringExtra("path");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns before initViews, so no listeners are attached and no Glide load runs without a
        // path.
        if (videoPath == null || videoPath.equals("")) {
            finish();
            return;
        }
        initViews();
        loadPreview();
        // The close button and back navigation become available after a short delay
        try {
            // Hidden at first, so until the timer shows it the screen can only be left through the
            // action buttons.
            closeButton.setVisibility(View.GONE);
            ready = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeButton.setVisibility(View.VISIBLE);
                    ready = true;
                }
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
