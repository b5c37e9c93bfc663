/*
 * Checks the settings tab's tiles against RecorderSettings. Before each test the recording service
 * is bound, MainActivity is set up and the settings tab label is tapped. tiles() reads every child
 * of category_content as a TileView, and shown renders a tile as "title: summary", the form the
 * assertions compare.
 */
package com.melsator.screenrecorder.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.melsator.screenrecorder.TestSupport;
import com.melsator.screenrecorder.content.tiles_2.TileView;
import com.melsator.screenrecorder.util.RecorderSettings;
import com.melsator.screenrecorder2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    private MainActivity main;

    @Before
    public void openTheSettingsTab() {
        TestSupport.bindScreencastService();
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.lnSettingMain).performClick();
        TestSupport.idle(100);
    }

    /**
     * The tests call this again after each tap rather than reusing the earlier list. The cast
     * throws if a child is not a TileView.
     */
    private List<TileView> tiles() {
        List<TileView> tiles = new ArrayList<>();
        ViewGroup content = main.findViewById(R.id.category_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            tiles.add((TileView) content.getChildAt(i));
        }
        return tiles;
    }

    private String shown(TileView tile) {
        return tile.getTitleTextView().getText() + ": " + tile.getSummaryTextView().getText();
    }

    @Test
    public void tilesShowTheSettingsAndATapChangesOneForGood() {
        List<TileView> tiles = tiles();
        // Fresh preferences give all three settings their default of true, hence "On" everywhere.
        assertEquals(3, tiles.size());
        assertEquals("Countdown before recording: On", shown(tiles.get(0)));
        assertEquals("Record audio from the microphone: On", shown(tiles.get(1)));
        assertEquals("Close the app when recording starts: On", shown(tiles.get(2)));

        tiles.get(1).performClick();
        assertEquals("Record audio from the microphone: Off", shown(tiles().get(1)));
        // Calling init again from the application context reads the value through the settings
        // object, which shows the tap was written to SharedPreferences and not only to the tile.
        RecorderSettings.init(RuntimeEnvironment.getApplication());
        assertFalse(RecorderSettings.getInstance().shouldRecordAudio());
        // A second tap turns the setting back on and leaves the stored default again for later
        // tests.
        tiles().get(1).performClick();
        assertTrue(RecorderSettings.getInstance().shouldRecordAudio());
    }

    /**
     * With the countdown off, the record button on the video tab leads to a dialog. Tapping
     * btViewVideo in that dialog leaves the button visible and finishes the activity, which fits
     * the close-on-start setting being on by default.
     */
    @Test
    public void withTheCountdownOffRecordingStartsWithoutOne() {
        // Tile 0 is the countdown; one tap turns it off, so getCountdownMillis returns 0 instead
        // of 5000.
        tiles().get(0).performClick();
        assertEquals("Countdown before recording: Off", shown(tiles().get(0)));
        main.findViewById(R.id.lnVideoMain).performClick();
        main.findViewById(R.id.fab).performClick();
        TestSupport.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btViewVideo).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
        assertTrue(main.isFinishing());
    }
}
