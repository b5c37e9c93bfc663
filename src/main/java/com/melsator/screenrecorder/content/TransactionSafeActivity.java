package com.melsator.screenrecorder.content;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the main screen.
 */
public class TransactionSafeActivity extends AppCompatActivity {
}
