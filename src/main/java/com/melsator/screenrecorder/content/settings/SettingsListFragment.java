/*
 * Builds one category of three on/off tiles for the recorder settings. Each tile captures the
 * value it was built with and a Toggle that writes its setting; a tap writes the opposite value
 * and asks the dashboard to rebuild every tile, which rereads the settings.
 */
package com.melsator.screenrecorder.content.settings;

import androidx.annotation.NonNull;

import com.melsator.screenrecorder.content.tiles_2.ActionTile;
import com.melsator.screenrecorder.content.tiles_2.DashboardFragment;
import com.melsator.screenrecorder.content.tiles_2.OnTileClickListener;
import com.melsator.screenrecorder.content.tiles_2.TileCategory;
import com.melsator.screenrecorder.content.tiles_2.TileItemView;
import com.melsator.screenrecorder.util.RecorderSettings;
import com.melsator.screenrecorder2.R;

import java.util.List;

/**
 * The recorder settings as tiles: a tap turns a setting over, and the tiles show the new value.
 */
public class SettingsListFragment extends DashboardFragment {

    /**
     * Lets newTile write any one boolean setting without knowing which.
     */
    private interface Toggle {
        void set(boolean value);
    }

    @Override
    protected void addCategories(List<TileCategory> categories) {
        final RecorderSettings settings = RecorderSettings.getInstance();
        TileCategory category = new TileCategory(getString(R.string.settings_recorder), null);
        category.addTile(newTile(R.string.settings_countdown, settings.isCountdownEnabled(), new Toggle() {
            @Override
            public void set(boolean value) {
                settings.setCountdownEnabled(value);
            }
        }));
        category.addTile(newTile(R.string.settings_record_audio, settings.shouldRecordAudio(), new Toggle() {
            @Override
            public void set(boolean value) {
                settings.setRecordAudio(value);
            }
        }));
        category.addTile(newTile(R.string.settings_finish_activity, settings.shouldFinishActivity(), new Toggle() {
            @Override
            public void set(boolean value) {
                settings.setFinishActivity(value);
            }
        }));
        categories.add(category);
    }

    private ActionTile newTile(int titleResId, final boolean value, final Toggle toggle) {
        ActionTile tile = new ActionTile(getActivity(), new OnTileClickListener() {
            @Override
            public void onTileClick(@NonNull ActionTile tile) {
                // value is fixed when the tile is made, so the rebuild that follows is needed:
                // without it a second tap would write the same value again. Example: countdown
                // off, a tap sets it on and the rebuilt tile shows on.
                toggle.set(!value);
                populateTiles(getActivity());
            }
        }) {
        };
        tile.titleResId = titleResId;
        // The summary shows the value the tile was built with, which stays current only because
        // every tap rebuilds the tiles.
        tile.summaryResId = value ? R.string.settings_on : R.string.settings_off;
        tile.view = new TileItemView(getActivity(), tile);
        return tile;
    }
}
