/*
 * Shows the privacy page in a WebView: sets the layout, colors the status bar, and loads the URL
 * read from a string resource.
 */
package com.melsator.screenrecorder.me;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.melsator.screenrecorder2.R;

/**
 * Shows the privacy page the app ships.
 */
public class PrivacyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        ActivityHelper.setStatusBarColor(this, R.color.status_bar);
        WebView webView = findViewById(R.id.webPrivacy);
        webView.loadUrl(getString(R.string.LINK_POLICY));
    }
}
